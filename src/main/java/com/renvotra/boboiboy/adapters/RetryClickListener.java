/*
 * Retries by clicking the row's action button again, which dispatches on whatever text that button
 * shows at that moment.
 */
package com.renvotra.boboiboy.adapters;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final PermissionCallback callback;

    RetryClickListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.clickListener.holder.actionButton.performClick();
    }
}
