/*
 * Contract a caller implements to supply the permissions and the request code, and then to hear
 * whether the request succeeded or failed.
 */
package com.sy277.sdk.permission;

/**
 * PermissionHelper 的调用方实现
 */
public interface PermissionInterface {
    //需要申请的权限
    String[] getPermissions();

    //申请权限的请求码
    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
