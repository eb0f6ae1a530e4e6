/*
 * Starts the download when the first permission in the result was granted; a denial leaves the row
 * unchanged.
 */
package com.renvotra.boboiboy.adapters;

import com.permission.helper.PermissionListener;
import com.permission.helper.PermissionResult;

class PermissionResultListener implements PermissionListener {

    final PermissionCallback callback;

    PermissionResultListener(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionResult(PermissionResult result) {
        if (result.isGranted(result.getPermissions()[0])) {
            callback.clickListener.startDownload();
        }
    }
}
