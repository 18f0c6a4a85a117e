/*
 * Keeps the application context of the activity passed to init in a static field.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 手机相关，init时保存应用的Context
 */
public class PhoneUtils {

    private static Context sContext;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }
}
