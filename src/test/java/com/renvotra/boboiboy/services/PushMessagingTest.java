/*
 * Checks GCM registration and push routing against the app-API server. Starting the landing screen
 * asks for RegistrationIntentService, which register() runs by hand and then waits for until the
 * server has recorded the device. A token refresh through MyInstanceIDListenerService starts
 * registration again and yields a new token. receive() feeds a message to MyGcmListenerService and
 * reads back the intent its notification would open. The routing tests check that intent and
 * app.targetActivity, which tells the exclusive menu which section to open. setUp empties
 * NativeAdRequest.inventory so the landing screen shows no ads.
 */
package com.renvotra.boboiboy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.renvotra.boboiboy.AppApiAwait;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.activities.ActivityFirstLanding;
import com.renvotra.boboiboy.activities.ActivityMuatTurunEksklusif;
import com.renvotra.boboiboy.activities.ActivityRingtones;
import com.renvotra.boboiboy.activities.ActivityVideos;
import com.renvotra.boboiboy.activities.ActivityWallpapers;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import mobi.pocketmedia.nativeadslib.NativeAdRequest;

import stubs.appapi.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private AppApiServer server;
    private SubApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppApiServer.start(0);
        server.pointSettings();
        app = (SubApplication) RuntimeEnvironment.getApplication();
        // No ads: the landing screen's ad frame flips for as long as it is shown.
        NativeAdRequest.inventory = new ArrayList<>();
    }

    @After
    public void tearDown() {
        server.stop();
        NativeAdRequest.inventory = null;
    }

    /** Runs the registration service the app asked for, and waits until the API stand-in has the device. */
    private String register(Intent started) throws Exception {
        // The started service must be the registration service; any other component fails here
        // before it is run.
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Counting devices first and waiting for the count to grow means each registration,
        // including the one after a refresh, must add its own entry.
        int before = server.devices.size();
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        AppApiAwait.until(() -> server.devices.size() > before);
        // Reads the current token for the app's sender id with scope GCM; the tests look that
        // token up on the server and in the topic subscriptions.
        return InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
    }

    @Test
    public void startingTheAppRegistersTheDevice() throws Exception {
        // The country is saved before the screen starts, and the server's device record must carry
        // it.
        new AppHelper().saveObject(app, AppSettings.PREF_COUNTRY, "ID", false, false, false);
        Robolectric.buildActivity(ActivityFirstLanding.class).setup();

        String token = register(shadowOf(app).getNextStartedService());

        assertNotNull(server.device(token));
        assertEquals("ID", server.device(token).get("country").getAsString());
        assertTrue(GcmPubSub.getInstance(app).getTopics(token).contains("/topics/global"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppSettings.PREF_TOKEN_SENT, false));
    }

    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        String first = register(new Intent(app, RegistrationIntentService.class));

        // The listener service, started with the InstanceID action, must start the registration
        // service again; register() then runs it.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        String second = register(shadowOf(app).getNextStartedService());

        assertNotEquals(first, second);
        assertNotNull(server.device(second));
        assertTrue(GcmPubSub.getInstance(app).getTopics(second).contains("/topics/global"));
    }

    /** Delivers a message as GCM would and returns the intent its notification opens, or null when none is posted. */
    private Intent receive(String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first so the only notification found is the one this message posts.
        manager.cancelAll();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/global");
        // A null text leaves out the message extra, and such a message must post no notification.
        if (text != null) {
            message.putExtra("message", text);
        }
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        if (shadowOf(manager).getAllNotifications().isEmpty()) {
            return null;
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The PendingIntent's saved intent is what tapping the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void sectionMessageOpensTheExclusiveMenuWhichOpensTheSection() throws Exception {
        Intent opened = receive("Penghias skrin baru minggu ini!");

        // The notification opens the exclusive menu, and that menu, once set up, goes on to start
        // the wallpapers screen.
        assertEquals(ActivityMuatTurunEksklusif.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(ActivityMuatTurunEksklusif.class, opened).setup();
        assertEquals(ActivityWallpapers.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keywordsRouteWallpapersThenVideosThenRingtones() {
        // The first text also contains "video" and "nada dering", and the second contains "nada".
        // Each case therefore checks that the section earlier in the wallpapers, videos, ringtones
        // order wins.
        String[][] cases = {
                {"Skrin, video dan nada dering baru", ActivityWallpapers.class.getName()},
                {"Tonton video dengan nada baru", ActivityVideos.class.getName()},
                {"Nada dering baru", ActivityRingtones.class.getName()},
        };
        for (String[] c : cases) {
            // Reset on each pass so that a target left by an earlier case can't satisfy the check.
            app.targetActivity = null;
            Intent opened = receive(c[0]);
            assertEquals(c[0], ActivityMuatTurunEksklusif.class.getName(), opened.getComponent().getClassName());
            assertEquals(c[0], c[1], app.targetActivity.getName());
        }
        app.targetActivity = null;
        // A text matching no section opens the landing screen and sets no target, and no text at
        // all posts nothing.
        assertEquals(ActivityFirstLanding.class.getName(), receive("Selamat hari raya").getComponent().getClassName());
        assertEquals(null, app.targetActivity);
        assertEquals(null, receive(null));
    }
}
