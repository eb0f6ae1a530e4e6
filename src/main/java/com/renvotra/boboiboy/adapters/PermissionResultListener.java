package com.renvotra.boboiboy.adapters;

import com.a.a.d;
import com.a.a.g;

class PermissionResultListener implements d {

    final PermissionCallback callback;

    PermissionResultListener(PermissionCallback o) {
        callback = o;
    }

    @Override
    public void a(g result) {
        // Starts the download only when this check on the first result entry passes.
        if (result.a(result.a()[0])) {
            callback.clickListener.startDownload();
        }
    }
}
