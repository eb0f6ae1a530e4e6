// Stand-in for the runtime-permission helper library's result:
// the permissions that were asked for and which of them the framework granted.
package com.permission.helper;

import android.content.pm.PackageManager;

public class PermissionResult {

    private final String[] permissions;
    private final String[] answered;
    private final int[] grantResults;

    PermissionResult(String[] permissions, String[] answered, int[] grantResults) {
        this.permissions = permissions;
        this.answered = answered;
        this.grantResults = grantResults;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean isGranted(String permission) {
        for (int i = 0; i < answered.length && i < grantResults.length; i++) {
            if (answered[i].equals(permission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
