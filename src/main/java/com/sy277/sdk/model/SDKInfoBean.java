/*
 * Holds the game's SDK configuration, delivered as a server JSON object and turned into fields by
 * the static parse method. parse reads every key with org.json's opt methods, so missing keys
 * leave empty strings, zeros or null lists instead of throwing. It has one side effect: when
 * quick_speed is "1" and the SDK has a current activity, it starts the GameHelper floater. The
 * close, login, pay and user center getters prefix Constant.REQUEST_URL to the stored path at call
 * time, and the two plug getters hide a plug whose status is 0.
 */
package com.sy277.sdk.model;

import android.app.Activity;
import android.text.TextUtils;

import com.ssy185.sdk.gamehelper.GameHelper;
import com.ssy185.sdk.gamehelper.widget.floater.Template;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKInfoBean {

    private String app_name;
    private String app_icon;
    private String app_url;
    /**
     * Filled only when app_package_list arrives as a JSON array; otherwise it stays null.
     */
    private List<String> app_package_list;

    private String gameid;
    private String gamename;
    private String close_url;
    private String login_url;//登录
    private String pay_url;//支付
    private String buoy_url;//悬浮球详情
    private String usercenter_url;//用户中心
    private boolean is_show_buoy;
    /**
     * 0浮球为资源的显示方式,1四状态
     */
    private int buoy_icon_remote;
    private String buoy_icon_left;
    private String buoy_icon_bottom;
    private String buoy_icon_right;
    private String buoy_icon_top;

    private String buoy_iocn;
    private String time;
    private String andsversion;
    /**
     * 是否开启了快速进入游戏 ,0关闭，1开启
     */
    private String quick_speed;
    private int andsvscode;
    private String down_url;
    private String is_show_banner;
    /**
     * 是否开启了帮助信息
     */
    private String is_show_help;
    private String andspackagename;
    private String appid;
    /**
     * parse sets only one of requestUrlList and request_url: the list when request_url is a JSON
     * array, the string otherwise, and the other field stays null.
     */
    private List<String> requestUrlList;
    private String request_url;
    /**
     * 分享链接
     */
    private String user_share;

    /**
     * isTrial and trialUrl start at 0 and "", and parse uses the same values as defaults, so they
     * are not null after parsing.
     */
    private int isTrial = 0;
    private String trialUrl = "";
    private String trial_icon;

    private TouTiaoPlug toutiao_plug;

    private UmengPlug umeng_plug;

    public List<String> getRequestUrlList() {
        return requestUrlList;
    }

    public void setRequestUrlList(List<String> requestUrlList) {
        this.requestUrlList = requestUrlList;
    }

    public String getAndspackagename() {
        return andspackagename;
    }

    public void setAndspackagename(String andspackagename) {
        this.andspackagename = andspackagename;
    }

    /**
     * Reads andspackagename as the text of a JSON array and copies each element as a string. Text
     * that is not a JSON array makes the constructor throw; the exception is printed and the
     * method returns the empty list instead of failing.
     */
    public ArrayList<String> getAppPackages() {
        String packageBeanStr = getAndspackagename();
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(packageBeanStr);
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                arrayList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUser_share() {
        return user_share;
    }

    public void setUser_share(String user_share) {
        this.user_share = user_share;
    }

    /**
     * 获取头条信息实体类，状态为0时返回null
     */
    public TouTiaoPlug getTouTiaoPlug() {
        // Returns null both when no plug was parsed and when its status is 0, so a null check
        // alone tells callers whether the plug is enabled.
        if (null != toutiao_plug && toutiao_plug.getStatus() == 0)
            return null;
        return toutiao_plug;
    }

    public void setTouTiaoPlug(TouTiaoPlug toutiao_plug) {
        this.toutiao_plug = toutiao_plug;
    }

    public void setUmengPlug(UmengPlug umengPlug) {
        this.umeng_plug = umengPlug;
    }

    /**
     * 获取友盟信息实体类，状态为0时返回null
     */
    public UmengPlug getUmengPlug() {
        // Same rule as getTouTiaoPlug: a missing plug and a status-0 plug both give null.
        if (null != umeng_plug && umeng_plug.getStatus() == 0)
            return null;
        return umeng_plug;
    }

    public static SDKInfoBean parse(JSONObject jsonObject) {
        SDKInfoBean bean = new SDKInfoBean();
        // A null object yields a bean with only the field defaults: isTrial 0, trialUrl "" and
        // every other field null or 0.
        if (null == jsonObject) return bean;

        bean.setIsTrial(jsonObject.optInt("is_trial", 0));
        bean.setTrialUrl(jsonObject.optString("trial_url", ""));
        bean.setTrial_icon(jsonObject.optString("trial_icon", ""));

        // optString without a default returns "" for a missing key and optInt returns 0, so these
        // reads never throw and leave empty values instead of null.
        bean.setGameid(jsonObject.optString("gameid"));
        bean.setGamename(jsonObject.optString("gamename"));
        bean.setLogin_url(jsonObject.optString("login_url"));
        bean.setPay_url(jsonObject.optString("pay_url"));
        bean.setClose_url(jsonObject.optString("close_url"));
        bean.setBuoy_url(jsonObject.optString("buoy_url"));
        bean.setUsercenter_url(jsonObject.optString("usercenter_url"));
        // optString also turns a numeric 1 into "1", so the flag is true for either form and false
        // for anything else, a missing key included.
        bean.setIs_show_buoy("1".equals(jsonObject.optString("is_show_buoy")));
        bean.setBuoy_icon_remote(jsonObject.optInt("buoy_icon_remote"));
        bean.setBuoy_icon_left(jsonObject.optString("buoy_icon_left"));
        bean.setBuoy_icon_right(jsonObject.optString("buoy_icon_right"));
        bean.setBuoy_icon_top(jsonObject.optString("buoy_icon_top"));
        bean.setBuoy_icon_bottom(jsonObject.optString("buoy_icon_bottom"));
        bean.setBuoy_iocn(jsonObject.optString("buoy_iocn"));
        bean.setTime(jsonObject.optString("time"));
        bean.setAndsversion(jsonObject.optString("andsversion"));
        bean.setAndsvscode(jsonObject.optInt("andsvscode"));
        bean.setDown_url(jsonObject.optString("down_url"));

        bean.setIs_show_banner(jsonObject.optString("is_show_banner"));
        bean.setIs_show_help(jsonObject.optString("is_show_help"));

        bean.setAndspackagename(jsonObject.optString("andspackagename"));

        bean.setApp_name(jsonObject.optString("app_name"));
        bean.setApp_icon(jsonObject.optString("app_icon"));
        bean.setApp_url(jsonObject.optString("app_url"));
        bean.setQuick_speed(jsonObject.optString("quick_speed"));
        String quickSpeedStr = bean.getQuick_speed();
        // Side effect at parse time: each call that sees quick_speed "1" and a non-null current
        // activity runs GameHelper's init with Template.YELLOW and then showFloater. The activity
        // must therefore be set on SY277SDK before the config is parsed, or the floater is not
        // started.
        Activity activity = SY277SDK.getInstance().getActivity();
        if (
                !TextUtils.isEmpty(quickSpeedStr)
                        && quickSpeedStr.equals("1")
                        && activity != null
        ) {
            // 开启游戏助手悬浮窗
            GameHelper.getInstance().init(activity, Template.YELLOW);
            GameHelper.getInstance().showFloater();
        }

        if (jsonObject.optJSONArray("app_package_list") != null) {
            JSONArray jArray = jsonObject.optJSONArray("app_package_list");
            ArrayList<String> app_package_list = new ArrayList<>();
            // The try sits inside the loop, so an element that is not a String fails the cast, is
            // printed and skipped, and the loop goes on. Example: ["a", 5, "b"] gives ["a", "b"].
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    String app_package = (String) jArray.get(i);
                    app_package_list.add(app_package);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.setApp_package_list(app_package_list);
        }

        JSONArray jsonArray = jsonObject.optJSONArray("request_url");
        if (jsonArray != null) {
            ArrayList<String> requestUrls = new ArrayList<>();
            // Here the try wraps the whole loop, so the first non-String element ends it and keeps
            // only what came before: ["a", 5, "b"] gives ["a"].
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String requestUrl = (String) jsonArray.get(i);
                    requestUrls.add(requestUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bean.setRequestUrlList(requestUrls);
        } else {
            // optJSONArray returns null for a value that is not an array, so a plain string
            // request_url lands here and requestUrlList stays null.
            bean.setRequest_url(jsonObject.optString("request_url"));
        }

        try {

            // isNull is true for both a missing key and JSON null, and either one leaves the plug
            // unset. A toutiao_plug value that is not an object reaches parseTouTiaoPlug as null
            // and yields a status-0 plug, which getTouTiaoPlug then hides.
            if (!jsonObject.isNull("toutiao_plug")) {
                JSONObject toutiaoPlugObj = jsonObject.optJSONObject("toutiao_plug");
                TouTiaoPlug touTiaoPlug = parseTouTiaoPlug(toutiaoPlugObj);
                bean.setTouTiaoPlug(touTiaoPlug);
            }

            if (!jsonObject.isNull("umeng_plug")) {
                // getJSONObject throws when umeng_plug is not an object. The catch below then
                // skips only this plug, because it is the last step in the try and appid and
                // user_share are read after it.
                JSONObject umengObj = jsonObject.getJSONObject("umeng_plug");
                UmengPlug umengPlug = parseUmengPlug(umengObj);
                bean.setUmengPlug(umengPlug);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bean.setAppid(jsonObject.optString("appid"));
        bean.setUser_share(jsonObject.optString("user_share"));

        return bean;
    }

    /**
     * 解析头条信息
     */
    private static TouTiaoPlug parseTouTiaoPlug(JSONObject jsonObject) {
        // A missing toutiao_status reads as 0, which makes getTouTiaoPlug treat the plug as
        // disabled.
        TouTiaoPlug plug = new TouTiaoPlug();
        if (null != jsonObject) {
            plug.setStatus(jsonObject.optInt("toutiao_status"));
            plug.setToutiao_app_id(jsonObject.optInt("toutiao_app_id"));
            plug.setToutiao_app_name(jsonObject.optString("toutiao_app_name"));
        }
        return plug;
    }

    /**
     * 解析友盟信息
     */
    private static UmengPlug parseUmengPlug(JSONObject jsonObject) {
        // umeng_status defaults to 0 when absent, so such a plug is hidden by getUmengPlug.
        UmengPlug plug = new UmengPlug();
        if (null != jsonObject) {
            plug.setStatus(jsonObject.optInt("umeng_status"));
            plug.setuMengAppKey(jsonObject.optString("umeng_appkey"));
        }
        return plug;
    }


    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public List<String> getApp_package_list() {
        return app_package_list;
    }

    public void setApp_package_list(List<String> app_package_list) {
        this.app_package_list = app_package_list;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }

    public String getClose_url() {
        // The field stores only the path; the Constant.REQUEST_URL prefix is joined on every call,
        // so callers get the full address.
        return Constant.REQUEST_URL + close_url;
    }

    public void setClose_url(String close_url) {
        this.close_url = close_url;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getLogin_url() {
        // Appends an isEmulator flag read from SDKModel at call time, so a later setEmulator
        // changes the result. On an emulator, the path "x?a=1" becomes Constant.REQUEST_URL +
        // "x?a=1&isEmulator=1".
        return Constant.REQUEST_URL + login_url + "&isEmulator=" + (SDKModel.getInstance().isEmulator() ? "1" : "0");
    }

    public void setLogin_url(String login_url) {
        this.login_url = login_url;
    }

    public String getPay_url() {
        return Constant.REQUEST_URL + pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }

    public boolean is_show_buoy() {
        return is_show_buoy;
    }

    public void setIs_show_buoy(boolean is_show_buoy) {
        this.is_show_buoy = is_show_buoy;
    }

    public String getBuoy_url() {
        return buoy_url;
    }

    public void setBuoy_url(String buoy_url) {
        this.buoy_url = buoy_url;
    }

    public String getBuoy_icon_left() {
        return buoy_icon_left;
    }

    public void setBuoy_icon_left(String buoy_icon_left) {
        this.buoy_icon_left = buoy_icon_left;
    }

    public int getBuoy_icon_remote() {
        return buoy_icon_remote;
    }

    public void setBuoy_icon_remote(int buoy_icon_remote) {
        this.buoy_icon_remote = buoy_icon_remote;
    }

    public String getBuoy_icon_right() {
        return buoy_icon_right;
    }

    public void setBuoy_icon_right(String buoy_icon_right) {
        this.buoy_icon_right = buoy_icon_right;
    }

    public String getBuoy_iocn() {
        return buoy_iocn;
    }

    public void setBuoy_iocn(String buoy_iocn) {
        this.buoy_iocn = buoy_iocn;
    }

    public String getBuoy_icon_top() {
        return buoy_icon_top;
    }

    public void setBuoy_icon_top(String buoy_icon_top) {
        this.buoy_icon_top = buoy_icon_top;
    }

    public String getBuoy_icon_bottom() {
        return buoy_icon_bottom;
    }

    public void setBuoy_icon_bottom(String buoy_icon_bottom) {
        this.buoy_icon_bottom = buoy_icon_bottom;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAndsversion() {
        return andsversion;
    }

    public void setAndsversion(String andsversion) {
        this.andsversion = andsversion;
    }

    public int getAndsvscode() {
        return andsvscode;
    }

    public void setAndsvscode(int andsvscode) {
        this.andsvscode = andsvscode;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getIs_show_banner() {
        return is_show_banner;
    }

    public void setIs_show_banner(String is_show_banner) {
        this.is_show_banner = is_show_banner;
    }

    public String getIs_show_help() {
        return is_show_help;
    }

    public void setIs_show_help(String is_show_help) {
        this.is_show_help = is_show_help;
    }

    public String getUsercenter_url() {
        return Constant.REQUEST_URL + usercenter_url;
    }

    public void setUsercenter_url(String usercenter_url) {
        this.usercenter_url = usercenter_url;
    }

    public String getQuick_speed() {
        return quick_speed;
    }

    public void setQuick_speed(String quick_speed) {
        this.quick_speed = quick_speed;
    }

    public int getIsTrial() {
        return isTrial;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public String getTrialUrl() {
        return trialUrl;
    }

    public void setTrialUrl(String trialUrl) {
        this.trialUrl = trialUrl;
    }

    public String getTrial_icon() {
        return trial_icon;
    }

    public void setTrial_icon(String trial_icon) {
        this.trial_icon = trial_icon;
    }

    /**
     * 头条配置信息
     */
    public static class TouTiaoPlug {
        /**
         * Plain holder filled by parseTouTiaoPlug; a status of 0 makes the outer getter report no
         * plug.
         */
        private int toutiao_app_id;
        private String toutiao_app_name;
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setToutiao_app_id(int toutiao_app_id) {
            this.toutiao_app_id = toutiao_app_id;
        }

        public void setToutiao_app_name(String toutiao_app_name) {
            this.toutiao_app_name = toutiao_app_name;
        }

        public int getToutiao_app_id() {
            return toutiao_app_id;
        }

        public String getToutiao_app_name() {
            return toutiao_app_name;
        }
    }

    /**
     * 友盟统计
     */
    public static class UmengPlug {
        /**
         * Filled by parseUmengPlug; a status of 0 makes getUmengPlug return null.
         */
        private String uMengAppKey;
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getuMengAppKey() {
            return uMengAppKey;
        }

        public void setuMengAppKey(String uMengAppKey) {
            this.uMengAppKey = uMengAppKey;
        }
    }

}
