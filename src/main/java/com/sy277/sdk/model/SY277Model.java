/*
 * Process-wide singleton holding the logged-in username and token, created lazily with
 * double-checked locking.
 */
package com.sy277.sdk.model;

/**
 * 当前登录的账号，退出登录时清空
 */
public class SY277Model {
    private volatile static SY277Model instance = null;

    private String username;
    private String token;

    private SY277Model() {
    }

    public static SY277Model getInstance() {
        if (instance == null) {
            synchronized (SY277Model.class) {
                if (instance == null) {
                    instance = new SY277Model();
                }
            }
        }
        return instance;
    }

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
}
