/*
 * Forwards each broadcast it receives to a callback given at construction, without reading the
 * intent.
 */
package com.renvotra.boboiboy.storage.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the billing service's "purchases updated" broadcast (a purchase made outside the app)
 * and tells the screen, which queries the inventory again.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    public interface BroadcastCallback {
        void onBroadcastReceived();
    }

    private final BroadcastCallback callback;

    public PurchaseReceiver(BroadcastCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null callback turns the receiver into a no-op instead of throwing on each broadcast.
        if (callback != null) {
            callback.onBroadcastReceived();
        }
    }
}
