/*
 * Runs an Android runtime permission request as a builder: permission() collects names,
 * rationale() and callback() attach listeners, and request() finds the names still missing.
 * Missing names are requested from a transparent PermissionActivity, which reads the pending
 * request from the static field sRequest. Only one request can be pending, and a newer one
 * replaces it. init must run first, because isGranted, request and the settings launcher all use
 * the stored application context. The activity passes the system result to onResult, which sorts
 * the names into granted, denied and permanently denied for the FullCallback.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请：PermissionUtils.permission(...).rationale(...).callback(...).request()
 * 系统弹框由透明的 PermissionActivity 发起，结果交给 FullCallback。
 */
public final class PermissionUtils {

    /**
     * Application context set by init; it stays null until then, so every static call here depends
     * on init having run.
     */
    private static Context sContext;
    // 进行中的申请（同一时间只有一个）
    private static PermissionUtils sRequest;

    private final Set<String> mPermissions;
    /**
     * Names not yet granted at the last request() call; the activity asks for exactly these.
     */
    private final List<String> mMissing = new ArrayList<>();
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mFullCallback;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    /**
     * 是否已全部授予
     */
    public static boolean isGranted(String... permissions) {
        // An empty argument list passes through the loop and returns true.
        for (String permission : permissions) {
            if (sContext.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * 打开本应用的详情设置页
     */
    public static void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + sContext.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    private PermissionUtils(String... permissions) {
        // LinkedHashSet drops duplicate names but keeps the caller's order, so (A, B, A) becomes
        // [A, B].
        mPermissions = new LinkedHashSet<>(Arrays.asList(permissions));
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    public void request() {
        // Cleared first so that a builder used a second time does not keep names from an earlier
        // call.
        mMissing.clear();
        for (String permission : mPermissions) {
            if (!isGranted(permission)) {
                mMissing.add(permission);
            }
        }
        if (mMissing.isEmpty()) {
            if (mFullCallback != null) {
                // The callback gets a fresh copy of all requested names, so changing that list
                // does not touch this builder.
                mFullCallback.onGranted(new ArrayList<>(mPermissions));
            }
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0以下无法运行时申请（未在清单中声明）
            onDenied(new ArrayList<String>(), new ArrayList<>(mMissing));
            return;
        }
        // This must be set before startActivity, because PermissionActivity reads it in onCreate
        // and finishes at once when it is null.
        sRequest = this;
        Intent intent = new Intent(sContext, PermissionActivity.class);
        // NEW_TASK is needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    private void onResult(String[] permissions, int[] grantResults, Activity activity) {
        // The list starts with the names that were granted before this request, and the names
        // granted now are added to it. Example: A, B and C are requested and A was already
        // granted. The result grants B and denies C with no rationale. That gives granted [A, B],
        // denied [C] and deniedForever [C], so onDenied([C], [C]) is called.
        List<String> granted = new ArrayList<>(mPermissions);
        granted.removeAll(mMissing);
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        // Bounded by both arrays, so arrays of different lengths cannot index out of range.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // After a denial, a false from shouldShowRequestPermissionRationale is read as
                // "don't ask again", so the name also goes into deniedForever.
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    deniedForever.add(permissions[i]);
                }
            }
        }
        if (granted.containsAll(mPermissions)) {
            if (mFullCallback != null) {
                mFullCallback.onGranted(granted);
            }
        } else {
            // When nothing was reported as denied but names are still missing, for example when
            // the result arrays are empty, all missing names are passed as denied.
            onDenied(deniedForever, denied.isEmpty() ? new ArrayList<>(mMissing) : denied);
        }
    }

    private void onDenied(List<String> deniedForever, List<String> denied) {
        if (mFullCallback != null) {
            mFullCallback.onDenied(deniedForever, denied);
        }
    }

    /**
     * 透明Activity，发起系统权限申请并接收结果
     */
    public static class PermissionActivity extends Activity {

        /**
         * Results that carry any other request code are ignored by onRequestPermissionsResult, but
         * the activity still finishes.
         */
        private static final int REQUEST_CODE = 0x277;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final PermissionUtils request = sRequest;
            if (request == null) {
                finish();
                return;
            }
            if (savedInstanceState != null) {
                // 重建时申请已在进行，等待结果
                return;
            }
            final String[] missing = request.mMissing.toArray(new String[0]);
            // The rationale is offered when at least one missing name should show one. The
            // listener then decides through again().
            if (request.mOnRationaleListener != null && shouldShowRationale(missing)) {
                request.mOnRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                    @Override
                    public void again(boolean again) {
                        if (again) {
                            requestPermissions(missing, REQUEST_CODE);
                        } else {
                            // Declining clears the pending request, reports every missing name as
                            // denied (none as denied forever) and closes the activity.
                            sRequest = null;
                            request.onDenied(new ArrayList<String>(), new ArrayList<>(request.mMissing));
                            finish();
                        }
                    }
                });
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        private boolean shouldShowRationale(String[] permissions) {
            for (String permission : permissions) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = sRequest;
            // Cleared before onResult, so a new request started from inside the callback keeps its
            // own sRequest.
            sRequest = null;
            if (request != null && requestCode == REQUEST_CODE) {
                request.onResult(permissions, grantResults, this);
            }
            finish();
        }
    }

    /**
     * Lets the caller explain the permissions first, then answer again(true) to request them or
     * again(false) to give up.
     */
    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    /**
     * onDenied gets the permanently denied names first and all denied names second.
     */
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
