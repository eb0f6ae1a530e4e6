/*
 * Turns each incoming push message into a single system notification. onMessageReceived reads the
 * "message" extra and, when it is present, passes it to showNotification. showNotification picks
 * the screen the notification opens by matching the text against AppHelper's term sets. On a match
 * it opens ActivityMuatTurunEksklusif and leaves the real destination in SubApplication's shared
 * fields; otherwise it opens ActivityFirstLanding.
 */
package com.renvotra.boboiboy.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityFirstLanding;
import com.renvotra.boboiboy.activities.ActivityMuatTurunEksklusif;
import com.renvotra.boboiboy.activities.ActivityRingtones;
import com.renvotra.boboiboy.activities.ActivityVideos;
import com.renvotra.boboiboy.activities.ActivityWallpapers;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;

public class MyGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // getString returns null when the payload has no "message" key, and such messages are
        // logged but raise no notification.
        String message = data.getString("message");
        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + message);

        if (from.startsWith("/topics/")) {
        }
        if (message != null) {
            showNotification(message);
        }
    }

    private void showNotification(String message) {
        Intent intent = new Intent(this, ActivityFirstLanding.class);
        // The checks run in this order and the first match wins, so text that matches both term
        // set one and term set three goes to wallpapers.
        if (new AppHelper().containsAnyTermOne(message)) {
            // Clearing exitRequested stops BaseActivity.onResume from finishing the opened screen
            // if the user had earlier left the app with Back on the landing screen.
            intent = new Intent(this, ActivityMuatTurunEksklusif.class);
            ((SubApplication) getApplication()).openingExclusive = true;
            ((SubApplication) getApplication()).targetActivity = ActivityWallpapers.class;
            ((SubApplication) getApplication()).exitRequested = false;
        } else if (new AppHelper().containsAnyTermThree(message)) {
            intent = new Intent(this, ActivityMuatTurunEksklusif.class);
            ((SubApplication) getApplication()).openingExclusive = true;
            ((SubApplication) getApplication()).targetActivity = ActivityVideos.class;
            ((SubApplication) getApplication()).exitRequested = false;
        } else if (new AppHelper().containsAnyTermTwo(message)) {
            intent = new Intent(this, ActivityMuatTurunEksklusif.class);
            ((SubApplication) getApplication()).openingExclusive = true;
            ((SubApplication) getApplication()).targetActivity = ActivityRingtones.class;
            ((SubApplication) getApplication()).exitRequested = false;
        }
        // The service has no activity task of its own, so the launch needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the pending intent fire only once, and request code 0 is the same for
        // every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .c(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .b(false)
                .a(true)
                .c(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
