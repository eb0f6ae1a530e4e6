package com.renvotra.boboiboy.adapters;

import android.Manifest;
import android.os.Build;
import android.os.Message;

import com.a.a.a_2;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.network.ResultListener;

/**
 * Runs after the connectivity check. On success it downloads, asking for storage write permission
 * first on API 23 and later. On error it shows a retry/cancel dialog.
 */
class PermissionCallback implements ResultListener {

    final DownloadClickListener clickListener;

    PermissionCallback(DownloadClickListener o) {
        clickListener = o;
    }

    @Override
    public void onResult(Object result) {
        // Check app permissions.
        if (Build.VERSION.SDK_INT < 23)
            clickListener.startDownload();
        else {
            if (!a_2.a(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The permission outcome is handled in PermissionResultListener, which may start
                // the download later.
                a_2.a(new PermissionResultListener(this), 69, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                clickListener.startDownload();
            }
        }
    }

    @Override
    public void onError(Object error) {
        android.support.v7.a.e.a_2 builder = new android.support.v7.a.e.a_2(clickListener.adapter.activity);
        builder.a("Oops!");
        // The error is expected to be a Message; its obj becomes the dialog text.
        builder.b("" + ((Message)error).obj);
        builder.a(AppSettings.RETRY_TEXT, new RetryClickListener(this));
        builder.b(AppSettings.CANCEL_TEXT, new CancelClickListener(this));
        builder.a(R.mipmap.ic_launcher);
        builder.c();
    }

}
