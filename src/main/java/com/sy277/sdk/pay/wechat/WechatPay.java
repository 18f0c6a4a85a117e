/*
 * Holds the order and plugin details returned by the server for a payment, filled from a JSON
 * object by parse. The order fields are outTradeNo, amount, signature, nonce and notify URL. The
 * plugin fields give the payment URL, package name, version code, download URL, name and icon. The
 * class has no logic beyond parse and plain accessors.
 */
package com.sy277.sdk.pay.wechat;

import org.json.JSONObject;

public class WechatPay {

    private String body;
    private String merchantId;
    private String nonce_str;
    private String out_trade_no;
    private String sign;
    private String sub_mch_notify_url;
    private String total_fee;
    private String wx_url;
    /**
     * Filled from the JSON key "package", not from a key matching the field name.
     */
    private String wxPlugInPackageName;
    /**
     * Filled from the JSON key "versionCode"; it is 0 when that key is missing or is not a number.
     */
    private int wxPlugInVersionCode;
    private String wx_plug_url;
    private String wx_plug_name;
    private String wx_plug_icon;

    /**
     * Never returns null: with a null argument it returns an empty instance with every String
     * field null and the version code 0.
     */
    public static WechatPay parse(JSONObject data) {
        WechatPay mData = new WechatPay();
        if (data == null) {
            return mData;
        }
        // optString returns an empty string for a missing key, so after a non-null parse the
        // String fields are never null, only empty.
        mData.setBody(data.optString("body"));
        mData.setMerchantId(data.optString("merchantId"));
        mData.setNonce_str(data.optString("nonce_str"));
        mData.setOut_trade_no(data.optString("out_trade_no"));
        // The amount is kept as the server's text, e.g. "100" stays "100", and is not parsed into
        // a number.
        mData.setTotal_fee(data.optString("total_fee"));
        mData.setSign(data.optString("sign"));
        mData.setSub_mch_notify_url(data.optString("sub_mch_notify_url"));
        mData.setWx_url(data.optString("wx_url"));
        mData.setWxPlugInPackageName(data.optString("package"));
        mData.setWxPlugInVersionCode(data.optInt("versionCode"));
        mData.setWx_plug_url(data.optString("wx_plug_url"));

        mData.setWx_plug_name(data.optString("wx_plug_name"));
        mData.setWx_plug_icon(data.optString("wx_plug_icon"));
        return mData;

    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSub_mch_notify_url() {
        return sub_mch_notify_url;
    }

    public void setSub_mch_notify_url(String sub_mch_notify_url) {
        this.sub_mch_notify_url = sub_mch_notify_url;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getWx_url() {
        return wx_url;
    }

    public void setWx_url(String wx_url) {
        this.wx_url = wx_url;
    }

    public String getWxPlugInPackageName() {
        return wxPlugInPackageName;
    }

    public void setWxPlugInPackageName(String wxPlugInPackageName) {
        this.wxPlugInPackageName = wxPlugInPackageName;
    }

    public int getWxPlugInVersionCode() {
        return wxPlugInVersionCode;
    }

    public void setWxPlugInVersionCode(int wxPlugInVersionCode) {
        this.wxPlugInVersionCode = wxPlugInVersionCode;
    }

    public String getWx_plug_url() {
        return wx_plug_url;
    }

    public void setWx_plug_url(String wx_plug_url) {
        this.wx_plug_url = wx_plug_url;
    }

    public String getWx_plug_name() {
        return wx_plug_name;
    }

    public void setWx_plug_name(String wx_plug_name) {
        this.wx_plug_name = wx_plug_name;
    }

    public String getWx_plug_icon() {
        return wx_plug_icon;
    }

    public void setWx_plug_icon(String wx_plug_icon) {
        this.wx_plug_icon = wx_plug_icon;
    }

    /**
     * Lists the order fields and the plugin package name only, leaving out the version code,
     * download URL, name and icon.
     */
    @Override
    public String toString() {
        return "WechatPay{" +
                "body='" + body + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", nonce_str='" + nonce_str + '\'' +
                ", out_trade_no='" + out_trade_no + '\'' +
                ", sign='" + sign + '\'' +
                ", sub_mch_notify_url='" + sub_mch_notify_url + '\'' +
                ", total_fee='" + total_fee + '\'' +
                ", wx_url='" + wx_url + '\'' +
                ", wxPlugInPackageName='" + wxPlugInPackageName + '\'' +
                '}';
    }
}
