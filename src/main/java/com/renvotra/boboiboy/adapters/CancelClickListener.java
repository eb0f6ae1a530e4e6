/*
 * Negative-button handler for the download error dialog; it keeps the PermissionCallback it is
 * given and does nothing when clicked.
 */
package com.renvotra.boboiboy.adapters;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final PermissionCallback callback;

    CancelClickListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
