// Stand-in for Google Play services' GCM topic client (com.google.android.gms.gcm.GcmPubSub), which
// no registry serves. Keeps the subscribed topics of each token in the app's preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.gcm.stand-in", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    /**
     * The stub only stores the topic; Play services registers it with the GCM servers over the
     * network, so no IOException arises here.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty() || topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid token or topic: " + topic);
        }
        Set<String> topics = new HashSet<>(getTopics(registrationToken));
        topics.add(topic);
        prefs.edit().putStringSet(registrationToken, topics).commit();
    }

    /** The topics the token is subscribed to. */
    public Set<String> getTopics(String registrationToken) {
        return prefs.getStringSet(registrationToken, new HashSet<String>());
    }
}
