/*
 * Bridges the JavaScript of an embedded web page to native SDK work. The page calls the
 * @JavascriptInterface methods to read login data, report login, pay and exit results, and ask for
 * device actions. Results go to the game's SY277Callback, and many handlers then finish the host
 * activity with a result code and the raw JSON under "callback_data". Login, pay and exit handlers
 * post their work with runOnUiThread, because bridge methods are invoked on a WebView background
 * thread. Alipay results return later through mHandler to handlerAlipay, while WeChat pay goes
 * through wechatPay and a plugin check.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.encrypt.AESEncrypt;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.log.Debugger;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.model.SY277Model;
import com.sy277.sdk.pay.alipay.AliPayBean;
import com.sy277.sdk.pay.alipay.AliPayInstance;
import com.sy277.sdk.pay.alipay.Result;
import com.sy277.sdk.pay.wechat.Sy277WeChatMethod;
import com.sy277.sdk.pay.wechat.WechatPay;
import com.sy277.sdk.screenshots.GlobalScreenShot;
import com.sy277.sdk.utils.ApkUtils;
import com.sy277.sdk.utils.AppsUtils;
import com.sy277.sdk.utils.DeviceUtils;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SPUtils;
import com.sy277.sdk.utils.SdkUtils;
import com.sy277.sdk.utils.SizeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptinterface {
    private static final String TAG = JavaScriptinterface.class.getSimpleName();
    /**
     * Used by every bridge method for intents, dialogs, toasts and finishing; exitH5Activity sets
     * its result before finishing it.
     */
    private Activity mActivity;
    /**
     * The constructor appends "_" plus the platform tag, so the phone-login data read and written
     * below lives in one preferences file per tag, e.g. "qy_sdk_sp_abc" for tag "abc".
     */
    private String spName = "qy_sdk_sp";
    /**
     * Created in the constructor and shown by doAliPay while the payment app launches; mHandler
     * closes it when a result arrives, and dismiss() closes it on request.
     */
    LoadingAlertDialog loadingAlertDialog;
    /**
     * Built on the first screenShot() call and reused after that.
     */
    GlobalScreenShot screenshot;

    public JavaScriptinterface(Activity activity) {
        this.mActivity = activity;
        if (this.loadingAlertDialog == null) {
            this.loadingAlertDialog = new LoadingAlertDialog(this.mActivity);
        }
        // Runs once per instance, so the suffix is added exactly once.
        this.spName += "_" + SDKModel.getInstance().getSdkPlatformTag();
    }

    @JavascriptInterface
    public String getInterface() {
        return "sdkcall";
    }

    /**
     * Booleans cross the bridge as ints here: 1 for an emulator, 0 otherwise, the same convention
     * as isAppInstall and isFloatShow.
     */
    @JavascriptInterface
    public int isEmulator() {
        return SDKModel.getInstance().isEmulator() ? 1 : 0;
    }

    /**
     * 服务号登录
     *
     * @return
     */
    @JavascriptInterface
    public String getSdkData() {
        SPUtils sp = new SPUtils(mActivity, spName);
        // auth and mobile are the values stored by setSdkData; when nothing was saved,
        // TextUtils.isEmpty turns them into blanks below.
        String auth = sp.getString("auth");
        // Assumes SDK info is already loaded; a null getSDKInfo() would throw here.
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        String tgid = SdkUtils.getTgidFromApk(mActivity);
        String mobile = sp.getString("mobile");
        String time = SDKModel.getInstance().getSDKInfo().getTime();
        // The MD5 input joins auth, gameid, mobile, tgid, time and the sign key in that order with
        // no separators. For example, an empty auth, gameid "10", an empty mobile, tgid "5" and
        // time "t" hash "105t" plus the key. Reordering the parts changes the sign.
        String sign = MD5Utils.encode((TextUtils.isEmpty(auth) ? "" : auth) + gameid + (TextUtils.isEmpty(mobile) ? "" : mobile) + tgid + time + SDKModel.getInstance().getSignKey());
        // Carries every signed value except auth and the key, so auth is only present inside the
        // sign.
        String str = "gameid=" + gameid + "&tgid=" + tgid + "&mobile=" + (TextUtils.isEmpty(mobile) ? "" : mobile) + "&time=" + time + "&sign=" + sign;
        Debugger.e("getSdkData\nstr:" + str);
        // The page receives the AES-encoded query string, not the plain text.
        String desStr = AESEncrypt.encodeBytes(str.getBytes());
        Debugger.e("desStr:" + desStr);
        return desStr;
    }

    /**
     * 登录回调
     *
     * @param json String 格式
     */
    @JavascriptInterface
    public void loginCallBack(final String json) {
        Debugger.e("loginCallback");
        Debugger.e("json：" + json);
        // Moves to the UI thread because this work calls into the game and finishes the activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SY277Callback callback = SY277SDK.getInstance().getCallback();
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String state = jsonObject.optString("state");
                        // Only state "ok" counts as success. The data object is parsed, and
                        // username and token are stored in SY277Model before onLogin fires. The
                        // raw JSON is then kept in SDKModel, and SY277SDK.onLogin runs last.
                        if ("ok".equals(state)) {
                            SDKUserInfoBean bean = SDKUserInfoBean.parse(jsonObject.optJSONObject("data"));
                            SY277Model.getInstance().setUsername(bean.getUsername());
                            SY277Model.getInstance().setToken(bean.getToken());
                            callback.onLogin(true, bean.getUsername(), bean.getToken(), "login success");
                            SDKModel.getInstance().setUserInfo(json);
                            SY277SDK.getInstance().onLogin();
                        } else {
                            // Any other state, including a missing one (optString gives ""),
                            // reports failure with the page's msg.
                            String msg = jsonObject.optString("msg");
                            callback.onLogin(false, "", "", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onLogin(false, "", "", "数据解析错误");
                    } catch (Exception e) {
                        // Any non-JSON exception in the success path also becomes a failed login
                        // instead of escaping the runnable.
                        callback.onLogin(false, "", "", "未知错误");
                        e.printStackTrace();
                    }
                }
                // This runs whether or not a callback exists or parsing failed, so the activity
                // always closes with resultCode_login and the page's JSON.
                Intent intent = new Intent();
                intent.putExtra("callback_data", json);
                mActivity.setResult(H5WebActivity.resultCode_login, intent);
                mActivity.finish();
            }
        });
    }

    @JavascriptInterface
    public void loginTestCallBack(final String json) {
        Debugger.e("loginCallback");
        Debugger.e("json：" + json);
        // Same flow as loginCallBack, except that SY277Model is not updated and SY277SDK.onLogin
        // is not called. Instead the float view is shown, and only JSONException is caught here.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SY277Callback callback = SY277SDK.getInstance().getCallback();
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String state = jsonObject.optString("state");
                        if ("ok".equals(state)) {
                            SDKUserInfoBean bean = SDKUserInfoBean.parse(jsonObject.optJSONObject("data"));
                            callback.onLogin(true, bean.getUsername(), bean.getToken(), "login success");
                            SDKModel.getInstance().setUserInfo(json);
                            initFloatView(mActivity);
                        } else {
                            String msg = jsonObject.optString("msg");
                            callback.onLogin(false, "", "", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onLogin(false, "", "", "数据解析错误");
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("callback_data", json);
                mActivity.setResult(H5WebActivity.resultCode_login, intent);
                mActivity.finish();
            }
        });
    }

    /**
     * 充值回调
     *
     * @param json
     */
    @JavascriptInterface
    public void payCallBack(final String json) {
        Debugger.e("payCallback");
        Debugger.e("json：" + json);
        // Reports a pay result without closing the activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SY277Callback callback = SY277SDK.getInstance().getCallback();
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String msg = jsonObject.optString("msg");
                        String state = jsonObject.optString("state");
                        // "ok" passes the page's msg as success, "cancel" maps to the fixed text
                        // "pay cancel", and any other state fails with the page's msg.
                        if ("ok".equals(state)) {
                            callback.onPay(true, msg);
                        } else if ("cancel".equals(state)) {
                            callback.onPay(false, "pay cancel");
                        } else {
                            callback.onPay(false, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onPay(false, "数据解析错误");
                    }
                }
            }
        });
    }

    /**
     * 唤起支付宝
     *
     * @param json
     */
    @JavascriptInterface
    public void aliPay(final String json) {
        Debugger.e("aliPay");
        Debugger.e("json：" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SY277Callback callback = SY277SDK.getInstance().getCallback();
                // Without a registered callback nothing happens at all, not even the payment.
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.optJSONObject("data");
                        String msg = jsonObject.optString("msg");
                        String state = jsonObject.optString("state");
                        // On "ok" with a data object, the native Alipay flow starts and the
                        // activity stays open, because the outcome arrives later through mHandler.
                        // Every other outcome reports failure and finishes with resultCode_pay.
                        if ("ok".equals(state) && data != null) {
                            doAliPay(data);
                        } else if ("cancel".equals(state)) {
                            callback.onPay(false, "pay cancel");
                            exitH5Activity(json, H5WebActivity.resultCode_pay);
                        } else {
                            callback.onPay(false, msg);
                            exitH5Activity(json, H5WebActivity.resultCode_pay);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onPay(false, "数据解析错误");
                        exitH5Activity(json, H5WebActivity.resultCode_pay);
                    }
                }
            }
        });
    }

    /**
     * 唤起微信支付
     *
     * @param json
     */
    @JavascriptInterface
    public void wxPay(final String json) {
        Debugger.e("wxPay");
        Debugger.e("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String state = jsonObject.optString("state");
                    String msg = jsonObject.optString("msg");
                    // Unlike aliPay, payment starts even with no callback registered; only the
                    // failure paths consult it, and they finish with resultCode_wechat_pay.
                    if ("ok".equals(state) && data != null) {
                        // wechatPay may stop early with a toast (WeChat missing) or show a
                        // download dialog, leaving this activity open.
                        wechatPay(data);
                    } else {
                        SY277Callback callback = SY277SDK.getInstance().getCallback();
                        if (callback != null) {
                            callback.onPay(false, msg);
                        }
                        exitH5Activity(json, H5WebActivity.resultCode_wechat_pay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SY277Callback callback = SY277SDK.getInstance().getCallback();
                    if (callback != null) {
                        callback.onPay(false, "数据解析错误");
                    }
                    exitH5Activity(json, H5WebActivity.resultCode_wechat_pay);
                }
            }
        });
    }

    /**
     * 退出回调
     *
     * @param json
     */
    @JavascriptInterface
    public void exitCallback(final String json) {
        Debugger.e("exitCallback");
        Debugger.e("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishing comes before parsing so the activity closes even on malformed JSON.
                // finish() only schedules the close, so the code below still runs.
                exitH5Activity(json, H5WebActivity.resultCode_exit);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String state = jsonObject.optString("state");
                    SY277Callback callback = SY277SDK.getInstance().getCallback();
                    if (callback != null) {
                        if ("ok".equals(state)) {
                            // A confirmed exit clears the SDK info and sets
                            // Constant.IS_TOUTIAOSDK_INITED to false before the game hears
                            // onExit(true).
                            SDKModel.getInstance().clearSDKInfo();
                            Constant.IS_TOUTIAOSDK_INITED = false;
                            callback.onExit(true, "exit");
                        } else {
                            callback.onExit(false, "cancel");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 缓存用户名密码
     *
     * @param username
     * @param password
     */
    @JavascriptInterface
    public void saveSdkUser(String username, String password) {
        Debugger.e("saveSdkUser");
        Debugger.e("username：" + username);
        SDKInfoBean sdk = SDKModel.getInstance().getSDKInfo();
        // Without SDK info the entry is filed under appid "1".
        String appid = sdk != null ? sdk.getAppid() : "1";
        // The current time becomes the entry's addTime, which getSdkUser sorts on.
        CacheManager.getInstance().cacheUsers(new UserBean(username, password, System.currentTimeMillis(), appid));
    }

    /**
     * 缓存用户名密码
     *
     * @param username
     * @param password
     */
    @JavascriptInterface
    public void saveSdkUser(String username, String password, String appid) {
        // Same as the two-argument form, but stores the page-supplied appid that getSdkUser(appid)
        // later filters on.
        Debugger.e("saveSdkUser");
        Debugger.e("username：" + username);
        Debugger.e("appid：" + appid);
        CacheManager.getInstance().cacheUsers(new UserBean(username, password, System.currentTimeMillis(), appid));
    }

    /**
     * 获取缓存的用户名密码
     */
    @JavascriptInterface
    public String getSdkUser() {
        SDKInfoBean sdk = SDKModel.getInstance().getSDKInfo();
        // Assumes SDK info is loaded; the running game's appid limits the list returned.
        String appid = sdk.getAppid();
        return getSdkUser(appid);
    }

    /**
     * Returns "" when nothing is cached. Otherwise it returns a JSON array of the users whose
     * appId equals appid, or of every user when appid is empty. For example, appid "7" with cached
     * users under "7" and "8" yields only the "7" entries.
     */
    public String getSdkUser(String appid) {
        List<UserBean> users = CacheManager.getInstance().getCacheUsers();
        if (users == null || users.size() == 0) return "";
        List<UserBean> tempUsers = new ArrayList<>();
        if (!TextUtils.isEmpty(appid)) {
            for (UserBean user : users) {
                if (appid.equals(user.getAppId())) {
                    tempUsers.add(user);
                }
            }
        } else {
            tempUsers.addAll(users);
        }
        // Logs every cached user, not only the filtered ones.
        for (UserBean user : users) {
            Debugger.e("userBean = " + user.toString());
        }
        Collections.sort(tempUsers, new Comparator<UserBean>() {

            @Override
            public int compare(UserBean user1, UserBean user2) {
                // Returns 1 when user1 was added at the same moment as user2 or later, otherwise
                // 0.
                if (user1.getAddTime() >= user2.getAddTime()) {
                    return 1;
                }
                return 0;
            }
        });
        return transformSdkUserData(tempUsers);
    }

    /**
     * 把用户列表转成json数组字符串
     */
    private String transformSdkUserData(List<UserBean> users) {
        // A null list gives "", while an empty list gives "[]".
        StringBuilder scriptJsonSb = new StringBuilder();
        if (users != null) {
            scriptJsonSb.append("[");
            for (UserBean user : users) {
                scriptJsonSb.append("{");
                // JSONObject.quote adds surrounding quotes and escapes quotes and control
                // characters in each field, so names or passwords containing quotes still form
                // valid JSON.
                scriptJsonSb.append("\"username\":" + JSONObject.quote(user.getUsername()) + ",\"password\":" + JSONObject.quote(user.getPassword()) + ",\"appid\":" + JSONObject.quote(user.getAppId()));
                scriptJsonSb.append("}");
                // Every entry gets a trailing comma; the step below removes the last one, e.g. two
                // users become "[{...},{...}]".
                scriptJsonSb.append(",");
            }
            // 去掉最后一个逗号,空列表时保留"["
            if (scriptJsonSb.length() > 1) {
                scriptJsonSb.deleteCharAt(scriptJsonSb.length() - 1);
            }
            scriptJsonSb.append("]");
        }
        return scriptJsonSb.toString();
    }

    /**
     * 删除用户名密码
     */
    @JavascriptInterface
    public void delSdkUser(String username) {
        Debugger.e("delSdkUser:" + username);
        // Deletion is keyed on the username alone; no appid is passed.
        CacheManager.getInstance().deleteUser(username);
    }

    /**
     * 服务号登录的缓存用户信息
     *
     * @param mobile
     * @param auth
     */
    @JavascriptInterface
    public void setSdkData(String mobile, String auth) {
        Debugger.e("setSdkData\nmobile:" + mobile);
        // Writes to the same per-platform preferences that getSdkData reads, so the next
        // getSdkData signs with this mobile and auth.
        SPUtils sp = new SPUtils(mActivity, spName);
        sp.putString("mobile", mobile);
        sp.putString("auth", auth);
    }

    /**
     * 复制文本
     *
     * @param txt
     */
    @JavascriptInterface
    public void copyTxt(String txt) {
        Debugger.e("copyTxt :" + txt);
        // The clipboard service object also implements the older android.text.ClipboardManager,
        // which takes plain text only.
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(txt);
        Toast.makeText(mActivity, "复制成功", Toast.LENGTH_LONG).show();
    }

    /**
     * 截屏
     */
    @JavascriptInterface
    public void screenShot() {
        Debugger.e("screenShot");
        if (screenshot == null) {
            screenshot = new GlobalScreenShot(mActivity);
        }
        // Captures the window's decor view, i.e. all of the activity's content. The completion
        // runnable does nothing, and the two flags go to GlobalScreenShot unchanged.
        screenshot.takeScreenshot(mActivity, mActivity.getWindow().getDecorView(),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, true, true);
    }

    /**
     * 打开其他app
     *
     * @param packageName
     * @param className
     */
    @JavascriptInterface
    public void jumpOtherApp(String packageName, String className) {
        // 只打开其他app，不让页面启动本应用（游戏）内部的界面
        if (mActivity.getPackageName().equals(packageName)) return;
        // The component is addressed explicitly by the package and class the page sends, after the
        // package check above.
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        mActivity.startActivity(intent);
    }

    /**
     * 隐藏浮窗
     */
    @JavascriptInterface
    public void closeFloatWindow() {
        SY277SDK.getInstance().hideGameFloat();
    }

    /**
     * 跳转游戏
     */
    @JavascriptInterface
    public void goBackGame() {
        // No result is set here, so the caller receives the default canceled result.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * qq聊
     *
     * @param qq
     */
    @JavascriptInterface
    public void qqOnline(String qq) {
        Debugger.e("qqOnline  qq:" + qq);
        // The chat deep link is only tried when the QQ package is installed; session still catches
        // a failed launch.
        if (isQQAvailable(mActivity)) {
            session(qq);
        } else {
            Toast.makeText(mActivity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void qqZone(String zone, String key) {
        // The zone argument is only logged; only key is used to join the group.
        Debugger.e("qqZone  zone:" + zone + "----key" + key);
        if (isQQAvailable(mActivity)) {
            joinQQGroup(key);
        } else {
            Toast.makeText(mActivity, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void telCall(String phone) {
        Debugger.e("telCall  phone:" + phone);
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        dial(mActivity, phone);
    }

    /**
     * 唤起支付宝 浮窗调用
     *
     * @param json
     */
    @JavascriptInterface
    public void buoyAlipay(final String json) {
        Debugger.e("buoyAlipay");
        Debugger.e("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String msg = jsonObject.optString("msg");
                    String state = jsonObject.optString("state");
                    // Unlike aliPay, no callback check comes first and any state other than "ok"
                    // is ignored. Only a parse error reports failure and finishes with
                    // resultCode_pay.
                    if ("ok".equals(state) && data != null) {
                        doAliPay(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SY277Callback callback = SY277SDK.getInstance().getCallback();
                    if (callback != null) {
                        callback.onPay(false, "数据解析错误");
                    }
                    exitH5Activity(json, H5WebActivity.resultCode_pay);
                }
            }
        });
    }

    /**
     * 浮窗签起微信支付
     *
     * @param json
     */
    @JavascriptInterface
    public void buoyWxPay(final String json) {
        Debugger.e("buoyWxPay");
        Debugger.e("json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String state = jsonObject.optString("state");
                    String msg = jsonObject.optString("msg");
                    // Starts WeChat pay on "ok" with data; any other state or a parse error does
                    // nothing beyond the stack trace.
                    if ("ok".equals(state) && data != null) {
                        wechatPay(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // NEW_TASK opens the target outside this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    /**
     * Shared exit path: it hands the page's JSON back under "callback_data" with the given result
     * code and finishes. Callers pass resultCode_login, resultCode_pay, resultCode_wechat_pay,
     * resultCode_exit, or 1 from logout.
     */
    private void exitH5Activity(String json, int code) {
        Intent intent = new Intent();
        intent.putExtra("callback_data", json);
        mActivity.setResult(code, intent);
        mActivity.finish();
    }


    @JavascriptInterface
    public void toast(String msg) {
        if (mActivity != null) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Log.e(TAG, "Toast failed , because mActivity is null!");
        }
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logout() {

        Log.e("LOGOUT", "xxxxLogOut");
        SY277Callback callback = SY277SDK.getInstance().getCallback();
        // The stored username and token are cleared before the game hears onUserLogout. The
        // activity then closes with result code 1 and an empty "callback_data".
        SY277Model.getInstance().setUsername(null);
        SY277Model.getInstance().setToken(null);
        if (callback != null) {
            callback.onUserLogout();
        }
        exitH5Activity("", 1);

    }

    /**
     * loadUrl，唤起系统浏览器打开网页或应用商店
     *
     * @param url 要加载的url地址
     */
    @JavascriptInterface
    public void loadUrl(String url) {
        Debugger.e("---JSInterFace---", "loadUrl : " + url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started from the application context, which has no task to join, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.getApplicationContext().startActivity(intent);
    }

    /**
     * loadLocalUrl 在内置网页界面加载url
     *
     * @param url      要加载的url地址
     * @param finished
     */
    @JavascriptInterface
    public void loadLocalUrl(String url, int finished) {
        Debugger.e("---JSInterFace---", "loadUrl : " + url);
        // The finished value goes unchanged to HomeWebActivity.goToWebActivity.
        HomeWebActivity.goToWebActivity(mActivity, url, finished);
    }

    /**
     * 获取设备ID
     */
    @JavascriptInterface
    public String getDeviceIdA() {
        return DeviceUtils.getDeviceId(mActivity);
    }

    @JavascriptInterface
    public int isContainsWeiXinH5() {
        // Always reports 1, whatever the device state.
        return 1;
    }

    /**
     * 判断是否安装了配置中的任一应用
     *
     * @return 1:已安装 0:未安装
     */
    @JavascriptInterface
    public int isAppInstall() {
        // Returns 1 at the first configured package that ApkUtils finds and 0 when none match or
        // the list is empty. It assumes SDK info and its package list are non-null.
        List<String> pages = SDKModel.getInstance().getSDKInfo().getAppPackages();
        for (String page : pages) {
            if (ApkUtils.isAvailable(mActivity, page))
                return 1;
        }
        return 0;
    }

    /**
     * 打开应用
     *
     * @param json
     */
    @JavascriptInterface
    public void openApp(String json) {
        // Reads getApp_package_list, a different getter from the getAppPackages used by
        // isAppInstall; a null list goes straight to the download dialog.
        List<String> list = SDKModel.getInstance().getSDKInfo().getApp_package_list();
        String app_name = SDKModel.getInstance().getSDKInfo().getApp_name();
        String app_icon = SDKModel.getInstance().getSDKInfo().getApp_icon();
        String app_url = SDKModel.getInstance().getSDKInfo().getApp_url();

        Debugger.e("---JSInterFace---", "openApp-JSON : " + json);
        if (list != null) {
            for (String page : list) {
                // The first installed package in list order receives the page's JSON through
                // AppsUtils.toApp. Only when none is installed does the download prompt appear,
                // using the app name, icon and URL from SDK info.
                if (ApkUtils.isAvailable(mActivity, page)) {
                    Log.e("277sy", "installed");
                    AppsUtils.toApp(mActivity, json, page);
                    return;
                }
            }
        }
        showDownloadApp("您未安装APP，无法正常启动。请先下载安装", app_name, app_icon, app_url);
    }

    private void showDownloadApp(String msg, final String fileName, final String icon, final String url) {

        // The layout and view ids are looked up by name through MResource. yqsdk_dialog_no_app
        // must provide btnCancel and btnDownload, which are dereferenced without a null check,
        // while tv_tips_message is optional.
        int layoutId = MResource.getResourceId(mActivity, "layout", "yqsdk_dialog_no_app");
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null);
        // The dialog is 320dp wide, converted to pixels for the device, and as tall as its
        // content.
        final CommonDialog dialog = new CommonDialog(mActivity, view, SizeUtils.dp2px(mActivity, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        TextView tips = dialog.findViewById(MResource.getResourceId(mActivity, "id", "tv_tips_message"));
        // The leading spaces indent the first line of the message.
        if (tips != null) tips.setText("         " + msg);

        dialog.findViewById(MResource.getResourceId(mActivity, "id", "btnCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(MResource.getResourceId(mActivity, "id", "btnDownload")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Log.e("OPENAPP", fileName + "---" + icon + "---" + url);
                // Download reuses the same name, icon and URL for both the app and the WeChat
                // plugin prompts.
                download(fileName, icon, url);
            }
        });

        // Back presses and outside touches are disabled, so only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @JavascriptInterface
    public void download(String fileName, String icon, String url) {
        // Note the argument order changes: fileDownload takes the URL before the file name and
        // icon.
        SY277SDK.getInstance().fileDownload(mActivity, url, fileName, icon);
    }

    /**
     * 判断浮窗是否显示
     *
     * @return 1:已显示 0：未显示
     */
    @JavascriptInterface
    public int isFloatShow() {
        // Passes through the SDK's int, 1 when shown and 0 when not.
        return SY277SDK.getInstance().isFloatShow();
    }

    /**
     * 注册用户回调
     */
    @JavascriptInterface
    public void registerSuccess() {
        // Only logs; nothing is reported to the game.
        Debugger.d("registerSuccess");
    }


    @JavascriptInterface
    public void onEventPurchase(double money) {
    }

    @JavascriptInterface
    public void onEventRegister(final String eventName) {
    }

    @JavascriptInterface
    public void autoLogin(String username, String password) {
        return;
    }


    public void wechatPay(JSONObject data) {
        // The data is parsed before the install check. A missing WeChat app shows a toast and
        // returns, and a null parse result does nothing.
        final WechatPay wc = WechatPay.parse(data);
        if (!isWeixinAvailable(mActivity)) {
            Toast.makeText(mActivity, "您还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        if (wc != null) {
            // The plugin counts as installed only at a version code at least the server's. For
            // example, a local version 5 against a required 6 shows the plugin download dialog
            // instead of starting payment.
            boolean isWxPlugInInstalled = isAppAvailable(mActivity, wc.getWxPlugInPackageName(), wc.getWxPlugInVersionCode());
            if (isWxPlugInInstalled) {
                //安装了插件,进入插件支付流程
                Sy277WeChatMethod.getMethod().startPay(mActivity, wc.getWxPlugInPackageName(), wc.getOut_trade_no(), wc.getWx_url());
            } else {
                showDownloadApp("检测您未安装最新版微信支付安全插件，请先下载！", wc.getWx_plug_name(), wc.getWx_plug_icon(), wc.getWx_plug_url());
            }
        }
    }

    /**
     * 判断微信是否安装
     */
    public boolean isWeixinAvailable(Context context) {
        final String weChat = "com.tencent.mm";
        return isAppAvailable(context, weChat);
    }

    /**
     * 判断QQ是否安装
     */
    public boolean isQQAvailable(Context context) {
        final String qq = "com.tencent.mobileqq";
        return isAppAvailable(context, qq);
    }

    /**
     * 通过包名判断应用是否安装
     *
     * @param context     context
     * @param packageName 包名,我们应用的唯一标记。
     * @return 是否安装
     */
    public boolean isAppAvailable(Context context, String packageName) {
        // Scans every installed package for an exact name match and returns false when the package
        // list is null.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo == null) {
            return false;
        }
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * @param context       context
     * @param packageName   包名
     * @param latestVersionCode 服务器最新版本
     * @return 1.本地已安装 2.版本是最新版
     * 判断应用是否安装过，并且比较最新版
     */
    public boolean isAppAvailable(Context context, String packageName, int latestVersionCode) {
        // Returns true only when packageName is installed with versionCode at least
        // latestVersionCode. For example, installed 12 against latest 10 gives true, installed 9
        // against 10 gives false, and not installed gives false. The scan stops at the first name
        // match.
        final PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = false;
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                int versionCode = pinfo.get(i).versionCode;
                if (pn.equals(packageName)) {
                    Log.e(TAG, "packageName = " + packageName);
                    Log.i(TAG, "本地包versionCode = " + versionCode);
                    Log.i(TAG, "线上包versionCode = " + latestVersionCode);
                    if (latestVersionCode <= versionCode) {
                        isInstalled = true;
                    }
                    return isInstalled;
                }
            }
        }
        return isInstalled;
    }

    public void initFloatView(Activity mActivity) {
        Debugger.e("initFloatView start");
        // Shows the float only when SDK info exists and its is_show_buoy flag is set.
        if (SDKModel.getInstance().getSDKInfo() == null) return;
        if (!SDKModel.getInstance().getSDKInfo().is_show_buoy()) return;
        SY277SDK.getInstance().showGameFloat();
        Debugger.e("initFloatView end");
    }


    /**
     * 唤起支付宝
     *
     * @param data
     */
    public void doAliPay(JSONObject data) {
        try {
            // A failure to show the loading dialog is logged and the payment still starts.
            if (this.loadingAlertDialog != null) {
                this.loadingAlertDialog.show("正在跳转支付宝...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliPayBean aliPayBean = AliPayBean.parse(data);
        // "v1" uses pay and "v2" uses payV2, both reporting to mHandler. Any other version starts
        // nothing and leaves the loading dialog showing until dismiss().
        if ("v1".equals(aliPayBean.getVersion())) {
            AliPayInstance.getInstance(mActivity).pay(aliPayBean.getPay_str(), mHandler);
        } else if ("v2".equals(aliPayBean.getVersion())) {
            AliPayInstance.getInstance(mActivity).payV2(aliPayBean.getPay_str(), mHandler);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * payment results are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The loading dialog is closed before the result is examined, whatever that result
                // is.
                if (loadingAlertDialog != null && loadingAlertDialog.isShowing()) {
                    loadingAlertDialog.dismiss();
                }
                handlerAlipay(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void handlerAlipay(Message msg) {
        // Only what 1 or 2 is handled. The result arrives as a String or a Map and either is
        // parsed into resultStatus, which stays "" for any other type.
        if (msg.what == 1 || msg.what == 2) {
            String resultStatus = "";
            if (msg.obj instanceof String) {
                Result result = new Result((String) msg.obj);
                resultStatus = result.resultStatus;
            } else if (msg.obj instanceof Map) {
                Result result = new Result((Map) msg.obj);
                resultStatus = result.resultStatus;
            }
            //根据返回的结果状态码来展示用户信息
            if (TextUtils.equals(resultStatus, "9000")) {
                // Status "9000" is success: the game hears onPay(true), and only when a callback
                // exists does the activity finish with resultCode_pay. Its JSON is
                // {"data":"","msg":"支付成功","state":"1"}, with keys sorted by the TreeMap.
                Map<String, String> map = new TreeMap<>();
                map.put("state", "1");
                map.put("msg", "支付成功");
                map.put("data", "");
                final String json = map2Json(map);
                SY277Callback callback = SY277SDK.getInstance().getCallback();
                if (callback != null) {
                    callback.onPay(true, "支付成功");
                    doCallback(json, H5WebActivity.resultCode_pay);
                }
            } else if (TextUtils.equals(resultStatus, "8000")) {
                // Status "8000" only shows a toast; nothing is reported and the activity stays
                // open.
                Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // Status "6001" reports "pay cancel" to the game and keeps the activity open.
                Map<String, String> map = new TreeMap<>();
                map.put("state", "1099");
                map.put("msg", "取消支付");
                map.put("data", "");
                String json = map2Json(map);
                SY277Callback callback = SY277SDK.getInstance().getCallback();
                if (callback != null) {
                    callback.onPay(false, "pay cancel");
                }
            } else {
                // Any other status, including "" from an unknown result type, reports failure with
                // the status appended, e.g. "支付失败\nresultStatus=" for an empty one; the activity
                // stays open.
                Map<String, String> map = new TreeMap<>();
                map.put("state", "-1");
                map.put("msg", "支付失败");
                map.put("data", "");
                final String json = map2Json(map);
                SY277Callback callback = SY277SDK.getInstance().getCallback();
                if (callback != null) {
                    callback.onPay(false, "支付失败\nresultStatus=" + resultStatus);
                }
            }
        }
    }

    /**
     * Builds a flat JSON object by string concatenation without escaping, so keys and values must
     * be free of quotes and backslashes. Keys appear in the map's iteration order, e.g.
     * {"msg":"x","state":"1"}.
     */
    private String map2Json(Map<String, String> map) {
        String json = "";
        json += "{";
        for (String key : map.keySet()
                ) {
            json += "\"" + key + "\":\"" + map.get(key) + "\",";
        }
        // Cuts the trailing comma; for an empty map it would cut the "{" instead and return "}".
        json = json.substring(0, json.length() - 1);
        json += "}";
        return json;
    }

    private void doCallback(String json, int code) {
        // Thin wrapper so the payment paths share exitH5Activity.
        exitH5Activity(json, code);
    }

    /**
     * 跟随系统发起qq聊天
     */
    private void session(String qqNum) {
        try {
            // The number is placed as the uin of the chat deep link; a launch failure is caught
            // and shown as a toast.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;

            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发起添加群流程
     *
     * @param key 由官网生成的key
     */
    private void joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended, unencoded, to the end of the fixed deep link; a launch failure
        // below becomes a toast.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            e.printStackTrace();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    private void call(Context context, String number) {
        // ACTION_CALL places the call directly, which requires the CALL_PHONE permission, unlike
        // the dial method that telCall uses.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * 打电话界面
     *
     * @param context
     * @param number
     */
    public void dial(Context context, String number) {
        // Opens the dialer through a tel: URI, e.g. "tel:12345", without placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public void dismiss() {
        // Closes the loading dialog from outside this class; any exception from dismissing is
        // logged and swallowed.
        try {
            if (this.loadingAlertDialog != null) {
                loadingAlertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
