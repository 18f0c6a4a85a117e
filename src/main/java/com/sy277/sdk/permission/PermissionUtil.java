/*
 * Checks and requests permissions at runtime on Android 6.0 and later. On older versions every
 * permission counts as granted and requests are skipped.
 */
package com.sy277.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限的工具类
 */
public class PermissionUtil {

    /**
     * 判断权限是否已授予
     */
    public static boolean hasPermission(Context context, String permission) {
        // Below Android 6.0 permissions are granted at install time, so the method falls through
        // and returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int status = context.checkSelfPermission(permission);//检查一个权限是否被允许
            if (status == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below Android 6.0 this does nothing, so onRequestPermissionsResult is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 获取已拒绝权限
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            // Returns null, not an empty array, when nothing is denied. For example, with two
            // permissions of which one is denied, the result is a one-element array.
            if (deniedPermissions.size() > 0) {
                int length = deniedPermissions.size();
                return deniedPermissions.toArray(new String[length]);
            }
        }
        return null;
    }

}
