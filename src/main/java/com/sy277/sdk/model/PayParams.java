/*
 * Order details the game fills in and hands to SY277SDK.pay; plain getters and setters that check
 * nothing.
 */
package com.sy277.sdk.model;

/**
 * 支付参数，由游戏填写
 */
public class PayParams {
    //登录返回的用户名，必填
    private String username;
    //登录返回的token，必填
    private String token;
    //金额（元）
    private float amount;
    //透传参数
    private String extendsinfo;
    //区服名称，必填
    private String servername;
    //角色id与角色名称至少填一个
    private String role_id = "";
    /**
     * Both role fields start empty rather than null, so an unset one reads back as an empty
     * string.
     */
    private String role_name = "";
    //商品名称，必填
    private String product_name;
    //游戏订单号，必填
    private String out_trade_no;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * Stored as a float, so a fraction such as 0.1 is kept only approximately.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getExtendsinfo() {
        return extendsinfo;
    }

    public void setExtendsinfo(String extendsinfo) {
        this.extendsinfo = extendsinfo;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
