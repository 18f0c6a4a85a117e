/*
 * Reads this app's label, version and icon from the package manager. It also launches another
 * installed app by package name with a JSON string attached. AppInfo is an immutable holder for
 * the values that are read.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.sy277.sdk.log.Debugger;

/**
 * 本应用信息、打开其他应用
 */
public class AppsUtils {

    /**
     * 获取本应用的名称、版本与图标
     */
    public static AppInfo getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for basic package info only. versionName and versionCode come from this
            // PackageInfo, while the label and the icon come from its ApplicationInfo.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;
            return new AppInfo(String.valueOf(ai.loadLabel(pm)), pi.versionName, pi.versionCode, ai.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // 自身的包总能查到；以防万一返回空信息，调用处不必判空
            Debugger.e(e);
            // On failure the holder has empty strings, version 0 and a null icon, so code that
            // uses the icon still has to handle null.
            return new AppInfo("", "", 0, null);
        }
    }

    /**
     * 打开已安装的应用，并把json交给它（extra "json"）
     */
    public static void toApp(Activity activity, String json, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry. In that case nothing is started and only a log line is written.
        if (intent == null) {
            Debugger.e("no launch intent for " + packageName);
            return;
        }
        intent.putExtra("json", json);
        // NEW_TASK starts the other app in its own task instead of on top of this activity's
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static class AppInfo {
        private final String name;
        private final String versionName;
        private final int versionCode;
        private final Drawable icon;

        public AppInfo(String name, String versionName, int versionCode, Drawable icon) {
            this.name = name;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public Drawable getIcon() {
            return icon;
        }
    }
}
