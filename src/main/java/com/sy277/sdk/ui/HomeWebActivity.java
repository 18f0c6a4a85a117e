/*
 * Opens a URL in the in-app web screen with type 0, and can finish the calling activity
 * afterwards.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面的 loadLocalUrl 在内置网页界面打开
 */
public class HomeWebActivity extends H5WebActivity {

    /**
     * @param finished 1: 打开后关闭当前页面
     */
    public static void goToWebActivity(Activity activity, String url, int finished) {
        Intent intent = new Intent(activity, HomeWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
        // Any value other than 1 keeps the caller open, and finish runs only after the new screen
        // has been started.
        if (finished == 1) {
            activity.finish();
        }
    }
}
