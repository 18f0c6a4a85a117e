/*
 * Holds the account details and page paths the server returns in one JSON object, and turns those
 * paths into full addresses on request. parse fills a new bean from the JSON text. The URL getters
 * then put Constant.REQUEST_URL in front of each stored path. That value is read at the moment of
 * the call, so the addresses follow whichever host HostHelper chose most recently, not the host in
 * use when the bean was parsed. The getters for username, ptb and mobile return the stored strings
 * unchanged.
 */
package com.sy277.sdk.model;

import android.text.TextUtils;

import com.sy277.sdk.api.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKRouterBean {
    private String username;
    private String ptb;
    private String mobile;
    private String payment_url;
    private String gift_url;
    private String service_url;
    private String msg_url;
    private String mobile_url;
    private String mpwd_url;
    private String paylist_url;
    private String aboutus_url;


    /**
     * Always returns a bean, never null. Missing keys become empty strings through optString. A
     * null or empty result skips parsing and leaves every field null. Text that the JSONObject
     * constructor rejects is caught, so every field stays null in that case too.
     */
    public static SDKRouterBean parse(String result) {
        SDKRouterBean bean = new SDKRouterBean();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                bean.setUsername(json.optString("username"));
                bean.setPtb(json.optString("ptb"));
                bean.setMobile(json.optString("mobile"));
                bean.setPayment_url(json.optString("payment_url"));
                bean.setGift_url(json.optString("gift_url"));
                bean.setService_url(json.optString("service_url"));
                bean.setMsg_url(json.optString("msg_url"));
                bean.setMobile_url(json.optString("mobile_url"));
                bean.setMpwd_url(json.optString("mpwd_url"));
                bean.setPaylist_url(json.optString("paylist_url"));
                bean.setAboutus_url(json.optString("aboutus_url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPtb() {
        return ptb;
    }

    public void setPtb(String ptb) {
        this.ptb = ptb;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPayment_url() {
        return Constant.REQUEST_URL + payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    public String getGift_url() {
        return Constant.REQUEST_URL + gift_url;
    }

    public void setGift_url(String gift_url) {
        this.gift_url = gift_url;
    }

    public String getService_url() {
        return Constant.REQUEST_URL + service_url;
    }

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }

    public String getMsg_url() {
        return Constant.REQUEST_URL + msg_url;
    }

    public void setMsg_url(String msg_url) {
        this.msg_url = msg_url;
    }

    public String getMobile_url() {
        return Constant.REQUEST_URL + mobile_url;
    }

    public void setMobile_url(String mobile_url) {
        this.mobile_url = mobile_url;
    }

    public String getMpwd_url() {
        return Constant.REQUEST_URL + mpwd_url;
    }

    public void setMpwd_url(String mpwd_url) {
        this.mpwd_url = mpwd_url;
    }

    public String getPaylist_url() {
        return Constant.REQUEST_URL + paylist_url;
    }

    public void setPaylist_url(String paylist_url) {
        this.paylist_url = paylist_url;
    }

    public String getAboutus_url() {
        return Constant.REQUEST_URL + aboutus_url;
    }

    public void setAboutus_url(String aboutus_url) {
        this.aboutus_url = aboutus_url;
    }
}
