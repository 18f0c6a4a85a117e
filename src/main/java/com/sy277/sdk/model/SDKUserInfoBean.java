/*
 * Login user info read from a JSON object.
 */
package com.sy277.sdk.model;

import org.json.JSONObject;

/**
 * 登录返回的用户信息
 */
public class SDKUserInfoBean {
    private String username;
    private String token;

    public static SDKUserInfoBean parse(JSONObject jsonObject) {
        SDKUserInfoBean bean = new SDKUserInfoBean();
        // Null JSON gives a bean with null fields; otherwise optString turns a missing key into an
        // empty string.
        if (null == jsonObject) return bean;
        bean.username = jsonObject.optString("username");
        bean.token = jsonObject.optString("token");
        return bean;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
