/*
 * Describes the payment plugin by the APK file name it gives its base class; the base class does
 * the rest of the payment work.
 */
package com.sy277.sdk.pay.wechat;

import android.app.Activity;

import com.sy277.sdk.pay.AbstractWxPay;

public class Sy277WXpay extends AbstractWxPay {
    public static final String packageName = "com.sy277.safe.plugin";
    private static Sy277WXpay mWXpay;

    private Sy277WXpay(Activity activity) {
        super(activity);
    }

    /**
     * Each call builds a new instance and overwrites the static field, so it holds the last
     * activity passed in.
     */
    public static Sy277WXpay getWxpay(Activity activity) {
        mWXpay = new Sy277WXpay(activity);
        return mWXpay;
    }

    @Override
    protected String getPlugInFileName() {
        return "YqWxPay.apk";
    }
}
