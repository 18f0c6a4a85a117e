/*
 * Starts a payment through the plugin once the payment app is found among the installed packages,
 * and shows a toast otherwise. One shared instance is used.
 */
package com.sy277.sdk.pay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.List;

/**
 * 微信支付工具类
 */
public class Sy277WeChatMethod {

    private static Sy277WeChatMethod mMethod;

    private Sy277WeChatMethod() {

    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static Sy277WeChatMethod getMethod() {
        if (mMethod == null) {
            mMethod = new Sy277WeChatMethod();
        }
        return mMethod;
    }

    /**
     * Holds the activity from the latest startPay call.
     */
    Activity mContext;

    public void startPay(Activity mContext, String plugInPackage, String outTradeNo, String wxUrl) {
        this.mContext = mContext;
        // Without the payment app the plugin is never started, so no result broadcast follows.
        if (!isWeixinAvailable(mContext)) {
            Toast.makeText(mContext, "您还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        Sy277WXpay.getWxpay(mContext).Start(plugInPackage, outTradeNo, wxUrl);

    }

    public boolean isWeixinAvailable(Context context) {
        String packageWeixin = "com.tencent.mm";
        return isAppAvailable(context, packageWeixin);
    }

    /**
     * Walks the whole installed-package list, comparing names exactly; a null list gives false.
     */
    public boolean isAppAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                PackageInfo pi = pinfo.get(i);
                if (pi.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
