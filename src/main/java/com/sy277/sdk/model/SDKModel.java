/*
 * Process-wide singleton holding the SDK's runtime state: the parsed SDKInfoBean and
 * SDKUserInfoBean, the signing and encryption keys, the platform tag that CacheManager uses for
 * its folder, an emulator flag read by SDKInfoBean.getLogin_url, and the real-name check settings.
 * setSDKInfo and setUserInfo take raw response text and replace their bean only when its state
 * field is "ok"; clearSDKInfo drops both beans and the init flag.
 */
package com.sy277.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKModel {
    private volatile static SDKModel instance = null;

    private volatile SDKInfoBean sdkInfoBean;

    private volatile SDKUserInfoBean userInfoBean;

    /**
     * Static although it is reached through instance methods, so setIsInit and isInit act on one
     * shared flag.
     */
    private static boolean isInit = false;

    private String sdkVersion;
    private String sdkPlatformTag;

    private String appid;

    private boolean isEmulator = false;

    private SDKModel() {
    }

    public static SDKModel getInstance() {
        if (instance == null) {
            synchronized (SDKModel.class) {
                if (instance == null) {
                    instance = new SDKModel();
                }
            }
        }
        return instance;
    }

    public synchronized SDKInfoBean getSDKInfo() {
        return sdkInfoBean;
    }

    /**
     * Expects {"state":"ok","data":{...}}. A missing state or a data value that is not an object
     * throws JSONException, which is printed and leaves the previous bean in place; any other
     * state also leaves it unchanged. The bean is fully parsed before the volatile write, so
     * readers see the old bean or the new one, never a partial one.
     */
    public void setSDKInfo(String rs) {
        try {
            JSONObject jb = new JSONObject(rs);
            if ("ok".equals(jb.getString("state"))) {
                sdkInfoBean = SDKInfoBean.parse(jb.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setIsInit(boolean isInit) {
        SDKModel.isInit = isInit;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setUserInfo(String rs) {
        try {
            JSONObject jb = new JSONObject(rs);
            // Uses the opt variants, so a missing state skips the update, and a missing data
            // passes null to SDKUserInfoBean.parse instead of throwing.
            if ("ok".equals(jb.optString("state"))) {
                userInfoBean = SDKUserInfoBean.parse(jb.optJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SDKUserInfoBean getUserInfo() {
        return userInfoBean;
    }

    public String getSdkPlatformTag() {
        return sdkPlatformTag;
    }

    public void setSdkPlatformTag(String sdkPlatformTag) {
        this.sdkPlatformTag = sdkPlatformTag;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 加密秘钥
     */
    public String aesKey;

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    /**
     * 签名秘钥
     */
    public String signKey;

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * The keys, platform tag, version, appid, emulator flag and id-check settings are kept through
     * this reset.
     */
    public void clearSDKInfo() {
        isInit = false;
        this.sdkInfoBean = null;
        this.userInfoBean = null;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * Returns the value given to setAppid, which is separate from SDKInfoBean's appid field.
     */
    public String getPid() {
        return appid;
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    /**
     * 是否模拟器
     */
    public void setEmulator(boolean emulator) {
        isEmulator = emulator;
    }

    /**
     * 0手机号配置1自实名
     */
    public int idCardType = 0;
    /**
     * 默认5400 秒
     */
    public int maxTime = 5400;
    /**
     * 0默认允许登陆 1强制退出
     */
    public int onlineTime = 0;
    /**
     * 游客未成年提示
     */
    public String description = "";
    /**
     * 已成年提示
     */
    public String description2 = "";
    public int startTime = 0;
    public int endTime = 0;

    /**
     * Replaces all seven settings in one call with no range checks; until it is called the
     * defaults above apply, such as maxTime 5400 seconds, or 90 minutes.
     */
    public void setIdInfo(int idCardType, int maxTime, int onlineTime, String description, String description2, int startTime, int endTime) {
        this.idCardType = idCardType;
        this.maxTime = maxTime;
        this.onlineTime = onlineTime;
        this.description = description;
        this.description2 = description2;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
