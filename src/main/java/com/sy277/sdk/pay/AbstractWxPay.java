/*
 * Launches the installed WeChat pay plugin app with the order number, pay url and this app's
 * package name as extras; subclasses only supply the plugin's install file name.
 */
package com.sy277.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * 微信支付插件：把订单交给插件app，插件以广播回传结果（AppReceiverYQ）
 */
public abstract class AbstractWxPay {
    protected Activity mActivity;

    public AbstractWxPay(Activity activity) {
        this.mActivity = activity;
    }

    //插件安装包文件名
    protected abstract String getPlugInFileName();

    /**
     * @param plugInPackage 插件包名
     * @param outTradeNo    订单号
     * @param wxUrl         微信支付地址
     */
    public void Start(String plugInPackage, String outTradeNo, String wxUrl) {
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(plugInPackage);
        // No launch intent means the plugin is not installed, so a short toast is shown and
        // nothing starts.
        if (intent == null) {
            Toast.makeText(mActivity, "未安装微信支付安全插件", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra("out_trade_no", outTradeNo);
        intent.putExtra("wx_url", wxUrl);
        intent.putExtra("package", mActivity.getPackageName());
        mActivity.startActivity(intent);
    }
}
