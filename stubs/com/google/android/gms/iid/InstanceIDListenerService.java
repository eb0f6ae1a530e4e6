// Stand-in for Google Play services' InstanceIDListenerService, which no registry serves. A Service
// that is told through its start intent (action com.google.android.gms.iid.InstanceID) that the
// app's token changed: it drops the kept tokens, so the next InstanceID.getToken issues a new one,
// and calls onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.gms.iid.InstanceID".equals(intent.getAction())) {
            getSharedPreferences(InstanceID.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
