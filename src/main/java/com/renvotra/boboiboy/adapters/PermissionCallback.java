/*
 * Continues a download after the connectivity check. Below Android M, onResult starts it directly.
 * From M on, it first checks for external-storage write permission and, when that is missing,
 * requests it through PermissionHelper with a PermissionResultListener. onError shows a dialog
 * with the error text and retry and cancel buttons.
 */
package com.renvotra.boboiboy.adapters;

import android.Manifest;
import android.os.Build;
import android.os.Message;

import com.permission.helper.PermissionHelper;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.network.ResultListener;

class PermissionCallback implements ResultListener {

    final DownloadClickListener clickListener;

    PermissionCallback(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(Object result) {
        // Check app permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            clickListener.startDownload();
        else {
            if (!PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The download now waits for PermissionResultListener; nothing starts here.
                PermissionHelper.requestPermissions(new PermissionResultListener(this), 69, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                clickListener.startDownload();
            }
        }
    }

    @Override
    public void onError(Object error) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(clickListener.adapter.activity);
        builder.setTitle("Oops!");
        // error must be an android.os.Message; its obj is shown through string concatenation, so a
        // null obj shows as "null".
        builder.setMessage("" + ((Message)error).obj);
        builder.setPositiveButton(AppSettings.RETRY_TEXT, new RetryClickListener(this));
        builder.setNegativeButton(AppSettings.CANCEL_TEXT, new CancelClickListener(this));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.show();
    }

}
