/*
 * Turns a payment-result broadcast into a call on the SDK callback, reading the order number,
 * return code and message from the intent extras. A success is passed to the callback and, if an
 * H5WebActivity is open, that activity also gets a JSON result and is closed. FAIL and CANCEL only
 * reach the callback. Nothing happens when no callback is registered or the code matches none of
 * the three values.
 */
package com.sy277.sdk.pay.wechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.log.Debugger;
import com.sy277.sdk.ui.H5WebActivity;

import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付的广播接收者
 */
public class AppReceiverYQ extends BroadcastReceiver {

    //接收广播的回调方法
    @Override
    public void onReceive(Context context, Intent intent) {
        // 通过intent可以获取微信支付结果状态以及相关参数
        Debugger.e("AppReceiverYQ");
        // A missing extra reads as null; a null outTradeNo shows up as "pay_success:null" in the
        // success message.
        String outTradeNo = intent.getStringExtra("out_trade_no");
        String result_code = intent.getStringExtra("return_code");
        String result_msg = intent.getStringExtra("return_msg");

        // Every branch goes through this callback, so without one the broadcast is ignored and
        // H5WebActivity is left open.
        SY277Callback mCallback = SY277SDK.getInstance().getCallback();

        if (mCallback != null) {
            if ("SUCCESS".equals(result_code)) {
                // TreeMap sorts the keys, so the JSON comes out as
                // {"data":"","msg":"ok","state":"1"} whatever order they are put in.
                TreeMap<String, String> data = new TreeMap<>();
                data.put("state", "1");
                data.put("msg", "ok");
                data.put("data", "");
                String json = map2Json(data);

                mCallback.onPay(true, "pay_success:" + outTradeNo);

                // The static activity reference is only set while the H5 page is showing; a null
                // means the payment was not started from it.
                if (H5WebActivity.activity != null) {
                    //交易成功，把结果返回给 H5WebActivity 并关闭它
                    exitH5Activity(H5WebActivity.activity, json, H5WebActivity.resultCode_wechat_pay);
                }
            } else if ("FAIL".equals(result_code)) {
                TreeMap<String, String> data = new TreeMap<>();
                data.put("state", "-1");
                data.put("msg", "fail");
                data.put("data", "");
                map2Json(data);
                mCallback.onPay(false, result_msg);
            } else if ("CANCEL".equals(result_code)) {
                // A cancel is reported with the flag true like a success, so callers tell the two
                // apart by the message "cancel".
                TreeMap<String, String> data = new TreeMap<>();
                data.put("state", "1099");
                data.put("msg", "cancel");
                data.put("data", "");
                map2Json(data);
                mCallback.onPay(true, "cancel");
            }

        }
    }

    /**
     * The result code set here lets the activity that opened H5WebActivity tell this result apart
     * from others; the JSON travels in the "callback_data" extra.
     */
    private void exitH5Activity(Activity activity, String msg, int pay_state_code) {
        Intent intent = new Intent();
        intent.putExtra("callback_data", msg);
        activity.setResult(pay_state_code, intent);
        activity.finish();
    }

    /**
     * Writes each entry as "key":"value", with keys and values copied in as they are, and relies
     * on the map having at least one entry.
     */
    private String map2Json(Map<String, String> map) {
        String res = "";
        res += "{";
        for (String key : map.keySet()) {
            String value = map.get(key);
            res += "\"" + key + "\":\"" + value + "\",";
        }
        // Drops the comma after the last pair, e.g. {"msg":"ok", becomes {"msg":"ok".
        res = res.substring(0, res.length() - 1);
        res += "}";
        return res;
    }
}
