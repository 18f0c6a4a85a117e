/*
 * Alipay order from the page, holding the version and the pay string read from JSON.
 */
package com.sy277.sdk.pay.alipay;

import org.json.JSONObject;

/**
 * 页面传来的支付宝订单
 */
public class AliPayBean {
    //v1: PayTask.pay  v2: PayTask.payV2
    private String version;
    private String pay_str;

    public static AliPayBean parse(JSONObject data) {
        AliPayBean bean = new AliPayBean();
        // Null data leaves both fields null; missing keys give empty strings.
        if (data == null) return bean;
        bean.version = data.optString("version");
        bean.pay_str = data.optString("pay_str");
        return bean;
    }

    public String getVersion() {
        return version;
    }

    public String getPay_str() {
        return pay_str;
    }
}
