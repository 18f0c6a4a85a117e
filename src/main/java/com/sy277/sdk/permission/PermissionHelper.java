/*
 * Asks for the permissions listed by a PermissionInterface and reports the outcome through that
 * same interface. The host activity must call requestPermissions to start. It must then pass its
 * permission-result callback on to requestPermissionsResult, where only the interface's request
 * code is handled.
 */
package com.sy277.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 申请权限Helper
 */
public class PermissionHelper {
    private final String TAG = "PermissionHelper";
    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        this.mActivity = activity;
        this.mPermissionInterface = permissionInterface;
    }

    //申请权限
    public void requestPermissions() {
        //未授权的权限
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        // Null means either nothing is denied or the device is below Android 6.0, and in both
        // cases success is reported at once.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    //申请权限的结果
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //需要针对指定的requestCode进行回调
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()) {
            // Any single denial makes the whole request fail; an empty grantResults array leaves
            // this true and counts as success.
            boolean isOk = true;
            int length = grantResults.length;
            for (int i = 0; i < length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isOk = false;
                    Log.e(TAG, "权限" + permissions[i] + "申请失败");
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "权限" + permissions[i] + "申请成功");
                }
            }
            if (isOk) {
                mPermissionInterface.requestPermissionsSuccess();
            } else {
                mPermissionInterface.requestPermissionsFail();
            }
            // Returning true tells the caller this request code was handled here; false means it
            // belongs to someone else.
            return true;
        }
        return false;
    }
}
