/*
 * Converts dp to pixels using the current display density, and reports the screen's width and
 * height in pixels.
 */
package com.sy277.sdk.utils;

import android.content.Context;

/**
 * 尺寸换算与屏幕宽高
 */
public class SizeUtils {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // The result is rounded, not truncated: 1.5 dp at density 3.0 is 4.5, which rounds to 5.
        return Math.round(dpValue * density);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
