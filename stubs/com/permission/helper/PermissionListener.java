// Stand-in for the runtime-permission helper library's callback (also seen obfuscated as com.a.a.d).
package com.permission.helper;

public interface PermissionListener {
    void onPermissionResult(PermissionResult permissionResult);
}
