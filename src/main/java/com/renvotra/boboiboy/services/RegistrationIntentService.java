/*
 * Registers the device for push messages on an IntentService worker thread. It fetches a token for
 * the configured sender, posts it with app and country details to the backend, and subscribes it
 * to each topic. It then records in shared preferences whether these steps finished without an
 * exception, and broadcasts REGISTRATION_COMPLETE locally whatever the outcome.
 * MyInstanceIDListenerService starts it again whenever the token is refreshed.
 */
package com.renvotra.boboiboy.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.network.ApiListener;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.SubApplication;

import java.io.IOException;
import java.util.Calendar;

public class RegistrationIntentService extends IntentService {

    /**
     * Each name is subscribed as "/topics/" plus the name, the same prefix MyGcmListenerService
     * checks on the sender.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which onHandleIntent's worker thread allows.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);

            Log.i("RegIntentService", "GCM Registration Token received");

            sendTokenToServer(token);
            subscribeToTopics(token);

            // PREF_TOKEN_SENT becomes true whenever no call threw; the backend's reply only
            // reaches the listener below and does not change it.
            sharedPreferences.edit().putBoolean(AppSettings.PREF_TOKEN_SENT, true).apply();
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(AppSettings.PREF_TOKEN_SENT, false).apply();
        }
        // Tells the landing screen that registration has ended, either way.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppSettings.REGISTRATION_COMPLETE));
    }

    private void sendTokenToServer(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appsName", AppSettings.APP_NAME);
        jsonObject.addProperty("platform", "android");
        // SubApplication does not set country in onCreate, so "MY" is sent until something assigns
        // it.
        jsonObject.addProperty("country", ((SubApplication) getApplication()).country == null ? "MY" : ((SubApplication) getApplication()).country);
        jsonObject.addProperty("deviceToken", token);
        // Seconds since the epoch, for example 1,500,000,000,000 ms becomes 1,500,000,000.
        jsonObject.addProperty("appRegisterDate", Calendar.getInstance().getTimeInMillis() / 1000);

        System.out.println("Haris, registering GCM with backend");
        new AppHelper().fetchJsonWithRetry(getBaseContext(), AppSettings.REGISTER_USER_URL, jsonObject, false, 2, new ApiListener() {
            @Override
            public void onData(Object json) {
                System.out.println("Haris, registering GCM with backend SUCCESSFUL");
            }

            @Override
            public void onFailure(String message, String data) {
                System.out.println("Haris, registering GCM with backend FAILED!");
            }
        });
    }

    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub gcmPubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // An IOException here ends the loop and reaches onHandleIntent's catch, which stores
            // PREF_TOKEN_SENT as false.
            gcmPubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
