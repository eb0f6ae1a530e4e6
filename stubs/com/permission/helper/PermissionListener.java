// Stand-in for the runtime-permission helper library's callback.
package com.permission.helper;

public interface PermissionListener {
    void onPermissionResult(PermissionResult permissionResult);
}
