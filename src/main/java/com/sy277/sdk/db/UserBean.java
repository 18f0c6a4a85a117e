/*
 * Serializable record of a cached account: name, password, the time it was added and the app id;
 * only addTime can change after construction.
 */
package com.sy277.sdk.db;

import java.io.Serializable;

/**
 * 缓存的账号
 */
public class UserBean implements Serializable {
    /**
     * A fixed version id keeps copies serialized earlier readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private long addTime;
    private String appId;

    public UserBean(String username, String password, long addTime, String appId) {
        this.username = username;
        this.password = password;
        this.addTime = addTime;
        this.appId = appId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        // The password is left out of the text form.
        return "UserBean{" +
                "username='" + username + '\'' +
                ", addTime=" + addTime +
                ", appId='" + appId + '\'' +
                '}';
    }
}
