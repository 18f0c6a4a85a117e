/*
 * Starts the H5 web screen in its exit mode and passes the page URL, type -1 and the orientation
 * flag as intent extras.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 退出页（及试玩页），H5WebActivity 的退出类型 (-1)，透明背景
 */
public class ExitWebActivity extends H5WebActivity {

    /**
     * @param orientation 横屏 0 竖屏 1
     */
    public static void goToWebActivity(Activity activity, String url, int orientation) {
        Intent intent = new Intent(activity, ExitWebActivity.class);
        intent.putExtra("url", url);
        // Type -1 is the value that marks this screen as the exit screen.
        intent.putExtra("type", -1);
        intent.putExtra("orientation", orientation);
        activity.startActivity(intent);
    }
}
