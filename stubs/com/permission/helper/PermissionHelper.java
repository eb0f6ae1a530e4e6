// Stand-in for the runtime-permission helper library (com.permission.helper): asks the framework for
// permissions on behalf of the current activity and hands the answer to the listener. The activity
// base (AppCompatActivity) registers itself and routes its onRequestPermissionsResult here.
package com.permission.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

public class PermissionHelper {

    private static Activity activity;
    private static final SparseArray<PermissionListener> listeners = new SparseArray<>();
    private static final SparseArray<String[]> requested = new SparseArray<>();

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static boolean hasPermission(String permission) {
        return activity != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(PermissionListener listener, int requestCode, String... permissions) {
        listeners.put(requestCode, listener);
        requested.put(requestCode, permissions);
        activity.requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = listeners.get(requestCode);
        if (listener == null) {
            return;
        }
        String[] asked = requested.get(requestCode);
        listeners.remove(requestCode);
        requested.remove(requestCode);
        listener.onPermissionResult(new PermissionResult(asked, permissions, grantResults));
    }
}
