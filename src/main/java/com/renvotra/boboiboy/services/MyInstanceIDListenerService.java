/*
 * Reacts to a refreshed instance ID token by starting RegistrationIntentService, which fetches the
 * new token and registers it again.
 */
package com.renvotra.boboiboy.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
