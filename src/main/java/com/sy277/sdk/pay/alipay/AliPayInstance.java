/*
 * Runs the Alipay PayTask on an IO thread and posts the result to the caller's Handler.
 * getInstance keeps one instance but swaps in the activity from each call, so a payment uses the
 * activity passed most recently.
 */
package com.sy277.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.sy277.sdk.utils.ThreadUtils;

import java.util.Map;

/**
 * 支付宝支付，PayTask 在子线程执行，结果发给 handler：what 1 为 pay 的字符串，what 2 为 payV2 的 Map
 */
public class AliPayInstance {
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_PAY_V2_FLAG = 2;

    private static AliPayInstance instance;
    private Activity mActivity;

    private AliPayInstance(Activity activity) {
        this.mActivity = activity;
    }

    public static synchronized AliPayInstance getInstance(Activity activity) {
        if (instance == null) {
            instance = new AliPayInstance(activity);
        }
        // Updated on every call so the newest game activity is used even when the instance already
        // exists.
        instance.mActivity = activity;
        return instance;
    }

    public void pay(final String orderInfo, final Handler handler) {
        // Captured at call time so a later getInstance with another activity does not change this
        // payment.
        final Activity activity = mActivity;
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // PayTask blocks while the user pays, so it runs on the IO thread; true shows
                // Alipay's loading indicator.
                String result = new PayTask(activity).pay(orderInfo, true);
                // The what code lets the handler tell this string result from payV2's map.
                handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
            }
        });
    }

    public void payV2(final String orderInfo, final Handler handler) {
        final Activity activity = mActivity;
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.sendMessage(handler.obtainMessage(SDK_PAY_V2_FLAG, result));
            }
        });
    }
}
