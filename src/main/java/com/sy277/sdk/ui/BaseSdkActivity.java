package com.sy277.sdk.ui;

import android.app.Activity;

/**
 * SDK页面基类
 */
public class BaseSdkActivity extends Activity {
}
