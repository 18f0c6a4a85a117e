/*
 * Implements the shared core of a game SDK: initialization, login, payment, exit, user-center
 * pages, self-update download and an anti-addiction play timer. The order of setup matters. init
 * validates the ids and requests permissions. Once host resolution (cb) has also finished,
 * initSDKApi posts an init request, and handleSDKInfo stores the response in the SDKModel
 * singleton and reports to the registered SY277Callback on the UI thread. Later entry points
 * require checkInit, read server-supplied URLs and build encrypted query strings before opening
 * web activities. Downloads report back through mHandler, while getUserCertification loads
 * identity and time-limit rules and starts a 5-second Timer that accumulates play time, syncs it
 * and shows blocking dialogs.
 */
package com.sy277.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.emulator.EmulatorCheckUtil;
import com.sy277.sdk.emulator.EmulatorMapCallback;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.log.Debugger;
import com.sy277.sdk.log.LogLevel;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.HostHelper;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.permission.PermissionUtil;
import com.sy277.sdk.ui.CircleTransform;
import com.sy277.sdk.ui.CommonDialog;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.NumberProgressView;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.ApkUtils;
import com.sy277.sdk.utils.AppsUtils;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.PermissionUtils;
import com.sy277.sdk.utils.PhoneUtils;
import com.sy277.sdk.utils.SPUtils;
import com.sy277.sdk.utils.SdkUtils;
import com.sy277.sdk.utils.SizeUtils;
import com.sy277.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK基类
 */
public abstract class BaseSDK {

    /**
     * Used as a log tag, as the SharedPreferences file name for icon URLs, and as the prefix of
     * each stored icon key.
     */
    public static final String PLATFORM_YOUQU = "277sy";
    //sdk版本
    private String sdkVersion = "v9.0";
    //回调
    private SY277Callback mCallback = null;
    //初始化是否准备就绪
    private boolean initReady = false;
    //权限是否准备就绪
    private boolean isPermissionReady = false;
    //所需权限
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    //在浮窗打印日志
    public boolean isFloatWindowLog;
    //
    private String appId;// 平台appid
    /**
     * Set only by a successful init and sent as gameid by the certification, time-sync and
     * certification-page requests. pay and the page methods instead use the gameid returned by the
     * server.
     */
    private String gameId;// 平台gameid

    private String appKey;// sdk接入方提供的appkey

    /**
     * Becomes true when cb receives the host result. init reads it to decide whether it may start
     * initSDKApi itself or must leave that to cb.
     */
    private boolean isDomainInit;

    /**
     * Set to true only by onApplicationCreate when it receives a non-empty json string.
     */
    private boolean isPreInit;

    /**
     * The activity given to init. It is the context for permission requests, package info, dialogs
     * and installation, and stays null until init gets a non-null activity.
     */
    Activity gameActivity;

    /**
     * 调试开关
     */
    public void setDebug(boolean isDebug) {
        // In release mode the level is NONE, so every Debugger.e call in this class prints
        // nothing. Log.e calls still print either way.
        Debugger.init()
                .hideThreadInfo()
                .setMethodCount(1)
                .setLogLevel(isDebug ? LogLevel.FULL : LogLevel.NONE);
    }

    /**
     * 屏幕右上角显示日志开关
     *
     * @param isFloatWindowLog
     */
    public void setFloatWindowLogger(boolean isFloatWindowLog) {
        // Only stored here; callers read it back through isFloatWindowLogger.
        this.isFloatWindowLog = isFloatWindowLog;
    }

    /**
     * 是否显示在屏幕上方浮窗的日志
     *
     * @return
     */
    public boolean isFloatWindowLogger() {
        return isFloatWindowLog;
    }

    /**
     * 初始化接口
     *
     * @param appid
     * @param gameid
     * @param appkey
     */
    public void init(final Activity activity,
                     String appid,
                     String gameid,
                     String appkey) {
        // Two independent events must both happen before initSDKApi runs: this method setting
        // initReady, and cb setting isDomainInit. Whichever comes second starts the API init.
        Log.e("ERROR", "do init");
        // startTurn runs on every init call. Its callback cb may arrive before or after the rest
        // of this method, and both orders lead to initSDKApi.
        new HostHelper().startTurn(cb);
        // Every failure in this method is reported only when a callback was registered beforehand.
        // Otherwise the method returns silently, so registerCallback must be called before init.
        if (null == activity) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        // The activity is stored before the key checks, so getActivity returns it even if a later
        // check ends init.
        this.gameActivity = activity;

        // Runs before the id checks, so the APK comment is read even when init later fails on an
        // empty appid, gameid or appkey.
        SdkUtils.readApkComment(activity);

        // The three ids are checked in order, and the first empty one ends init with the same
        // generic message. For example, an appid of "" stops here, before gameid is even examined.
        if (TextUtils.isEmpty(appid)) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(gameid)) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(appkey)) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        
        // The ids are stored only after all three checks pass. appKey is sent with the init
        // request, and gameId is used by the certification and time requests.
        appId = appid;
        gameId = gameid;
        appKey = appkey;
        
        // Lets cb start initSDKApi if the host result arrives after this point.
        initReady = true;
        
        // The permission setup runs once per instance, so a second init skips the request and
        // relies only on the isDomainInit branch.
        if (!isPermissionReady) {
            isPermissionReady = true;
            PermissionUtils.init(gameActivity);
            PhoneUtils.init(gameActivity);
            initPermission();
        }
        // If the host result already came in, API init starts right here on the caller's thread.
        // Otherwise cb starts it later on an IO thread.
        if (isDomainInit) {
            Log.e("ABC", Constant.REQUEST_URL);
            Log.e("ABC", Constant.REQUEST_DOMAIN);
            initSDKApi();
        }
    }

    /**
     * When every permission is already granted, nothing happens here, and initSDKApi is started
     * only by init or cb. Otherwise the request runs, and a full grant starts initSDKApi.
     */
    private void initPermission() {
        if (!PermissionUtils.isGranted(permissions)) {
            PermissionUtils.permission(permissions)
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        /**
                         * 披露是否申请权限
                         * @param shouldRequest
                         */
                        @Override
                        public void rationale(final ShouldRequest shouldRequest) {
                            // Continues the system request straight away whenever a rationale
                            // would be shown, without any explanation step first.
                            shouldRequest.again(true);
                        }
                    })
                    .callback(new PermissionUtils.FullCallback() {
                        /**
                         * 全部允许的话这里回调，可自己添加用户判断
                         * @param permissionsGranted
                         */
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            // A full grant starts the API init from the permission callback.
                            // initSDKApi's checkInit guard stops repeat work once init has
                            // succeeded.
                            initSDKApi();
                        }

                        /**
                         * 拒绝的权限回调
                         * @param permissionsDeniedForever
                         * @param permissionsDenied
                         */
                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            // On any denial the user is only pointed to the app's system settings
                            // page. No new request is made and initSDKApi is not started from
                            // here.
                            new AlertDialog.Builder(gameActivity)
                                    .setTitle("友情提醒")
                                    .setMessage("尊敬的用户，由于需要构建更便捷的账户系统，更优质的用户体验，请先允许所需权限。我们的职责是保护每个用户的隐私。")
                                    .setPositiveButton("同意,去授权", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            PermissionUtils.launchAppDetailsSettings();
                                        }
                                    }).create().show();
                        }
                    })
                    .request();
        }
    }

    /**
     * The guards run in order: already initialized, no network, then runtime permissions still
     * denied. Each returns without sending the init request.
     */
    private void initSDKApi() {
        //已经初始化过直接返回
        if (checkInit()) {
            // Becomes true once handleSDKInfo accepts an "ok" response, so later calls from init,
            // cb or the permission grant do nothing.
            Debugger.e("SDK已经初始化了");
            return;
        }
        //检查网络
        if (!NetworkUtils.isAvailable(gameActivity)) {
            // Returns without calling onInit, so the game receives no result for this attempt.
            Debugger.e("网络不可用。");
            return;
        }
        //6.0以上的权限处理
        if (gameActivity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取被拒绝的权限，如果数组有数据的话就提示用户并且不再进行相关操作。
            final String[] deniedPermissions = PermissionUtil.getDeniedPermissions(gameActivity, permissions);
            // Each denied permission adds one line. For example, two denied permissions produce a
            // two-line message passed to onInit(false, ...).
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                //申请失败 ，打印错误日志
                final StringBuilder errorMsg = new StringBuilder();
                for (int i = 0; i < deniedPermissions.length; i++) {
                    errorMsg.append("权限").append(deniedPermissions[i]).append("申请失败").append("\n");
                }
                if (mCallback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onInit(false, errorMsg.toString());
                        }
                    });
                }
                return;
            }
        }

        // The emulator check runs on its own IO task and does not block doInit. Its result reaches
        // SDKModel at some later time.
        doEmulatorCheck();

        doInit();
    }

    private void doEmulatorCheck() {
        // getActivity returns gameActivity here, which is null if init never stored an activity.
        // Any exception in the check is only printed.
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The callback only records the flag in SDKModel and logs it. The TreeMap
                        // of details is not used here.
                        EmulatorCheckUtil.getSingleInstance().readSysProperty(activity, new EmulatorMapCallback() {
                            @Override
                            public void onResult(boolean isEmulator, TreeMap<String, String> emulatorInfo) {
                                SDKModel.getInstance().setEmulator(isEmulator);
                                Log.e(PLATFORM_YOUQU, "是否为模拟器 : " + isEmulator);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void doInit() {
        // NameNotFoundException leaves applicationInfo null, so the meta-data log below is
        // skipped.
        PackageManager packageManager = gameActivity.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // metaData is null when the manifest declares no meta-data, hence the second check.
        if (applicationInfo != null && applicationInfo.metaData != null)
            Log.e("SDK", "sdkVersion : " + applicationInfo.metaData.getString("sdk_version_name"));

        // Both values come from SdkUtils. readApkComment was already called earlier in init.
        String tgid = SdkUtils.getTgid();

        String pf = SdkUtils.getPf();

        // The subclass tag is set first. handleSDKInfo may replace it with the server's user_share
        // value.
        SDKModel.getInstance().setSdkPlatformTag(getSDKTag());
        SDKModel.getInstance().setSdkVersion(getSdkVersion());
        // A TreeMap keeps the request keys in natural order: appid, appkey, client_type, pf, tgid.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "1");
        params.put("pf", pf);
        params.put("appid", appId);
        params.put("tgid", tgid);
        params.put("appkey", appKey);

        // An empty or null response is ignored, so the game then gets no onInit call at all.
        OkHttpHelper.getInstance().doPost(Constant.INIT, params, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    handleSDKInfo(result);
                }
            }
        });

    }

    /**
     * Outcomes: a null or missing data field gives onInit(false, msg); a data object with state
     * "ok" completes init; any other state gives onInit(false, msg); unparseable JSON gives
     * onInit(false) with a server-data error message.
     */
    private void handleSDKInfo(String result) {
        Debugger.e("response:" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            final String state = jsonObject.optString("state");
            final String msg = jsonObject.optString("msg");
            // This check comes before the state check, so even state "ok" fails when data is null
            // or missing.
            if (jsonObject.isNull("data")) {
                Debugger.e("data = null");
                if (mCallback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onInit(false, msg);
                        }
                    });
                }
            } else {
                // The value is discarded. The call only makes a non-object data field throw
                // JSONException, which lands in the catch with the server-data error message.
                jsonObject.getJSONObject("data");
                if ("ok".equals(state)) {
                    SDKModel.getInstance().setAppid(appId);
                    // The raw response text is handed to SDKModel, and the parsed bean is read
                    // back on the next line.
                    SDKModel.getInstance().setSDKInfo(result);
                    SDKInfoBean sdkInfo = SDKModel.getInstance().getSDKInfo();
                    AppsUtils.AppInfo appInfo = AppsUtils.getAppInfo(gameActivity);
                    // The game's own version code is compared with the server's Andsvscode below.
                    int versionCode = appInfo.getVersionCode();

                    // For an app named "Game" with version name "1.2", this gives "Gamev1.2.apk".
                    String fileName = appInfo.getName() + "v" + appInfo.getVersionName() + ".apk";

                    String down_url = sdkInfo.getDown_url();
                    Debugger.e("down_url:" + down_url);
                    Debugger.e("versionCode:" + versionCode);
                    Debugger.e("Andsvscode:" + sdkInfo.getAndsvscode());

                    // For example, a server Andsvscode of 12 against a local versionCode of 10
                    // shows the update dialog. Equal or lower values do not. An empty apkIcon is
                    // passed, so the download dialog later shows the app's own icon and name.
                    if (sdkInfo.getAndsvscode() > versionCode) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDownloadTipsDialog(gameActivity, down_url, fileName, "");
                            }
                        });
                    }
                    // A non-empty user_share replaces the platform tag set in doInit.
                    String user_share = sdkInfo.getUser_share();

                    if (!TextUtils.isEmpty(user_share)) {
                        SDKModel.getInstance().setSdkPlatformTag(user_share);
                    }

                    // Marked initialized before onInit is posted, so the game may call login or
                    // pay from inside its onInit handler.
                    SDKModel.getInstance().setIsInit(true);

                    if (mCallback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onInit(true, "init success");
                            }
                        });
                    }

                    // Each of the six icons is processed with its own file name and key. An empty
                    // URL switches that icon back to the view's default.
                    downIcon(sdkInfo.getTrial_icon(), "trial.png", "trial");
                    downIcon(sdkInfo.getBuoy_iocn(), "float.png", "float");
                    downIcon(sdkInfo.getBuoy_icon_left(), "fl.png", "fl");
                    downIcon(sdkInfo.getBuoy_icon_right(), "fr.png", "fr");
                    downIcon(sdkInfo.getBuoy_icon_top(), "ft.png", "ft");
                    downIcon(sdkInfo.getBuoy_icon_bottom(), "fb.png", "fb");

                } else {
                    if (mCallback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onInit(false, msg);
                            }
                        });
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "服务器数据异常");
                    }
                });
            }
            Debugger.e("JSONException:" + e.getMessage());
        }


    }

    /**
     * Decides for one float-view icon whether to use a cached file or download it again. The key
     * selects which Yq277FloatView flag changes, and a finished download sets that flag through
     * mHandler.
     */
    private void downIcon(String url, String fileName, String key) {
        // A key outside the six listed changes no flag but still returns.
        if (TextUtils.isEmpty(url)) {
            if (key.equals("trial")) {
                Yq277FloatView.isUseIconFileTrial = false;
            } else if (key.equals("float")) {
                Yq277FloatView.isUseIconFileFloat = false;
            } else if (key.equals("fl")) {
                Yq277FloatView.isUseIconFileFloatLeft = false;
            } else if (key.equals("fr")) {
                Yq277FloatView.isUseIconFileFloatRight = false;
            } else if (key.equals("ft")) {
                Yq277FloatView.isUseIconFileFloatTop = false;
            } else if (key.equals("fb")) {
                Yq277FloatView.isUseIconFileFloatBottom = false;
            }
            return;
        }
        // The icon file is looked up in the app's external cache directory under the fixed file
        // name.
        File root = gameActivity.getExternalCacheDir();
        File file = new File(root, fileName);
        // The preferences file is named after PLATFORM_YOUQU, and each icon URL is stored under
        // that prefix plus "-icon" plus the key, for example "-iconfl" for the left icon.
        SPUtils spUtils = new SPUtils(gameActivity, PLATFORM_YOUQU);
        if (file.exists()) {
            // A cached file with a different stored URL is downloaded again. The stored URL is
            // written only in the branch for a missing file.
            if (!url.equals(spUtils.getString(PLATFORM_YOUQU + "-icon" + key, ""))) {
                OkHttpHelper.getInstance().download(url, mHandler, fileName);
            } else {
                // The file exists and its stored URL matches, so the cached image is used at once
                // without a network call.
                if (key.equals("trial")) {
                    Yq277FloatView.isUseIconFileTrial = true;
                } else if (key.equals("float")) {
                    Yq277FloatView.isUseIconFileFloat = true;
                } else if (key.equals("fl")) {
                    Yq277FloatView.isUseIconFileFloatLeft = true;
                } else if (key.equals("fr")) {
                    Yq277FloatView.isUseIconFileFloatRight = true;
                } else if (key.equals("ft")) {
                    Yq277FloatView.isUseIconFileFloatTop = true;
                } else if (key.equals("fb")) {
                    Yq277FloatView.isUseIconFileFloatBottom = true;
                }
            }
        } else {
            // The URL is recorded before the download starts, so the next init finds a match even
            // if this download fails.
            spUtils.putString(PLATFORM_YOUQU + "-icon" + key, url);
            OkHttpHelper.getInstance().download(url, mHandler, fileName);
        }
    }


    /**
     * 登录
     */
    public void login(final Activity activity) {
        //检查网络
        if (!NetworkUtils.isAvailable(activity)) {
            // Unlike pay, the network is checked before the init state, and the user sees a toast.
            Debugger.e("网络不可用。");
            Toast.makeText(activity, "网络不可用，请连接网络后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkInit()) {
            Debugger.e("SDK还未初始化");
            return;
        }

        // The login page URL comes from the server's init response. Mode 2 and the subclass's
        // customer-service info go to the web page.
        String login_url = SDKModel.getInstance().getSDKInfo().getLogin_url();
        Debugger.e("login_url:" + login_url);
        H5WebActivity.goToWebActivity(activity, login_url, 2, getKefuInfo());


    }

    /**
     * Supplied by the subclass and passed to the login page only.
     */
    public abstract String getKefuInfo();


    /**
     * 充值
     */
    public void pay(final Activity activity, PayParams params) {
        // Order of checks: init state, network, required fields, server ids, role. The first
        // failure logs an error and shows a toast (except the init check, which only logs), then
        // returns without any callback.
        if (!checkInit()) {
            Debugger.e("SDK还未初始化");
            return;
        }
        //检查网络
        if (!NetworkUtils.isAvailable(activity)) {
            Debugger.e("网络不可用。");
            Toast.makeText(activity, "网络不可用，请连接网络后再试。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The gameid and pid come from SDKModel (server data), not from the ids given to init.
        String game_id = SDKModel.getInstance().getSDKInfo().getGameid();
        String pid = String.valueOf(SDKModel.getInstance().getPid());

        // Unix time in whole seconds, for example 1500 ms truncated to 1.
        long timeS = System.currentTimeMillis() / 1000;
        String time = String.valueOf(timeS);


        String username = params.getUsername();
        String token = params.getToken();
        String amount = String.valueOf(params.getAmount());
        String extendsinfoParams = params.getExtendsinfo();
        String servername = params.getServername();
        String role_id = params.getRole_id();
        String roleName = params.getRole_name();
        String productName = params.getProduct_name();
        String out_trade_no = params.getOut_trade_no();

        // An empty extendsinfo is sent as "1".
        if (TextUtils.isEmpty(extendsinfoParams)) {
            extendsinfoParams = "1";
        }

        // servername, username, token, product_name and out_trade_no are each required, and they
        // are checked in that order.
        if (TextUtils.isEmpty(servername)) {
            Debugger.e("servername必填");
            Toast.makeText(activity, "servername必填", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(username)) {
            Debugger.e("username必填");
            Toast.makeText(activity, "username必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(token)) {
            Debugger.e("token必填");
            Toast.makeText(activity, "token必填", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(productName)) {
            Debugger.e("product_name必填");
            Toast.makeText(activity, "product_name必填", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(out_trade_no)) {
            Debugger.e("out_trade_no必填");
            Toast.makeText(activity, "out_trade_no必填", Toast.LENGTH_SHORT).show();
            return;
        }

        // Integer.valueOf throws NumberFormatException for a non-numeric or null gameid. A value
        // such as "0" is rejected with a toast.
        if (Integer.valueOf(game_id) < 1) {
            Debugger.e("初始化gameid参数错误");
            Toast.makeText(activity, "初始化gameid参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Integer.valueOf(pid) < 1) {
            Debugger.e("初始化pid参数错误");
            Toast.makeText(activity, "初始化pid参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // Either a role id or a role name is enough. If both are empty, the user sees only a
        // generic payment-parameter toast.
        if (TextUtils.isEmpty(role_id) && TextUtils.isEmpty(roleName)) {
            Debugger.e("role_name 和 role_id 必填一个");
            Toast.makeText(activity, "支付失败-参数错误。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The TreeMap orders keys alphabetically. Its role_id or role_name value may be null or
        // empty when only the other one was given.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("amount", amount);
        map.put("extendsinfo", extendsinfoParams);
        map.put("gameid", game_id);
        map.put("pid", pid);
        map.put("product_name", productName);
        map.put("role_id", role_id);
        map.put("role_name", roleName);
        map.put("servername", servername);
        map.put("time", time);
        map.put("token", token);
        map.put("username", username);
        // oldtgid is read from the installed APK via SdkUtils.
        String oldTgid = SdkUtils.getTgidFromApk(activity);
        map.put("oldtgid", oldTgid);
        map.put("out_trade_no", out_trade_no);

        try {
            //获取签名key
            String signKey = getSignKey();

            // The order map is encrypted with the subclass sign key and then Base64-encoded into
            // the data parameter.
            String encryptData = OkHttpHelper.getInstance().encryptPayData(map, signKey);

            String data = new String(Base64.encodeBase64(encryptData.getBytes()));
            String aesKey = getAESKey();

            // The subclass AES key is encrypted with the RSA public key and Base64-encoded into
            // the access_token parameter.
            String encryptValue = RSAUtil.encryptByPublic(aesKey, RSAEncrypt.pub);
            String key = new String(Base64.encodeBase64(encryptValue.getBytes()));

            String pay_url = SDKModel.getInstance().getSDKInfo().getPay_url();
            // The final URL is the server pay_url plus the data, access_token and wx_paytype=h5
            // query values.
            String payUrl = pay_url + "?data=" + data + "&access_token=" + key + "&wx_paytype=h5";
            Debugger.e("pay_url:" + payUrl);
            // Mode 1 opens the page as a payment page.
            H5WebActivity.goToWebActivity(activity, payUrl, 1);

        } catch (Exception e) {
            e.printStackTrace();
            Debugger.e("pay error :" + e.getMessage());
        }
    }

    /**
     * 获取AES Key
     *
     * @return
     */
    public abstract String getAESKey();

    /**
     * 获取sign key
     *
     * @return
     */
    public abstract String getSignKey();

    /**
     * 支付测试
     */
    public void payTest(Map<String, String> params) {
        // Only logs: the URL-encoded key=value string, its MD5, and the same string a second time.
        // Nothing is sent.
        String sb = mapAndString(params);
        Debugger.e("sign:" + sb);
        Debugger.e("MD5(sign):" + MD5Utils.encode(sb));
        Debugger.e("plainTextData:" + mapAndString(params));
    }

    /**
     * 退出游戏
     */
    public void exit(final Activity activity, final int type) {
        //检查网络
        if (!NetworkUtils.isAvailable(activity)) {
            // With no network, the process is killed at once, so the rest of the method never
            // runs.
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        //已经初始化过才能，退出游戏
        if (!checkInit()) {
            Debugger.e("SDK还未初始化");
            return;
        }

        // This uses the activity overload of getTgid, while doInit uses the no-argument one.
        String tgid = SdkUtils.getTgid(activity);
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        // The server close_url gets gameid and tgid as query values, and type is passed on to the
        // exit page.
        String exitUrl = SDKModel.getInstance().getSDKInfo().getClose_url() + "?gameid=" + gameid + "&tgid=" + tgid;
        Debugger.e("exit_url:" + exitUrl);
        ExitWebActivity.goToWebActivity(activity, exitUrl, type);
    }


    /**
     * These views are assigned by initDownloadDialog and read by mHandler to show progress and to
     * decide whether a finished download is the APK.
     */
    CommonDialog downloadDialog;
    ImageView ivIcon;
    TextView tvName;
    Button btnCancel;
    Button btnConfirm;
    ProgressBar progressBar;
    NumberProgressView tvProgress;

    /**
     * The dialog is built once and reused. Later calls show the same dialog, whose update button
     * still uses the url, fileName and apkIcon of the first call.
     */
    public void showDownloadTipsDialog(final Context context, final String url, final String fileName, final String apkIcon) {
        if (commonDialog == null) {
            View contentView = LayoutInflater.from(context).inflate(MResource.getResourceId(context, "layout", "yqsdk_layout_dialog_download_tips"), null);
            int width = SizeUtils.dp2px(context, 320.0F);
            commonDialog = new CommonDialog(context, contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // The user cannot dismiss it by back or outside touch, so the update button is the
            // only action.
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setCancelable(false);
            commonDialog.findViewById(MResource.getResourceId(context, "id", "tvUpdate")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the download while this tips dialog stays open underneath the
                    // progress dialog.
                    fileDownload(context, url, fileName, apkIcon);
                }
            });
        }
        commonDialog.show();
    }

    private CommonDialog commonDialog;

    /**
     * Starts the APK download and opens the progress dialog. Completion is handled in mHandler,
     * which installs the file recorded in filename.
     */
    public void fileDownload(Context mContext, String urlPath, String fName, String apkIcon) {
        // For example, "Gamev1.2" becomes "Gamev1.2.apk", while a name already ending in ".apk"
        // stays as it is.
        if (!fName.endsWith(".apk")) {
            fName += ".apk";
        }
        final String fileName = fName;
        // An empty URL ends the call here, so neither the download nor the progress dialog starts.
        if (TextUtils.isEmpty(urlPath)) {
            return;
        }
        // mHandler reads this field to locate the APK in the cache's apk directory.
        filename = fileName;
        OkHttpHelper.getInstance().download(urlPath, mHandler, fileName);
        // The progress dialog is posted to mHandler's thread after the download has begun, so
        // early messages may arrive while downloadDialog is still null. The dialog title is the
        // file name without ".apk".
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 显示下载的进度条
                initDownloadDialog(mContext, urlPath, fileName.replace(".apk", ""), apkIcon);
            }
        });
    }

    /**
     * The total size reported by message what=0. The progress bar uses percentages from what=1
     * instead.
     */
    int filesize = 0;
    int currentsize = 0;

    /**
     * Built with the looper of the thread that creates this object, and all download messages are
     * handled there. Codes: 0 gives the total size, 1 gives percent progress, 2 means finished
     * (with an "icon" string in the data bundle), and any other code closes the progress dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                filesize = msg.arg1;
            } else if (msg.what == 1) {
                // arg1 is a percentage. For example, 45 sets the bar to 45 of 100 and the number
                // view to 45.
                int progress = msg.arg1;
                if (downloadDialog != null) {
                    progressBar.setMax(100);
                    progressBar.setProgress(progress);
                    tvProgress.setProgress(progress);
                }
            } else if (msg.what == 2) {
                // Read before the branch, but only the icon path uses it, to match the downloaded
                // file name.
                final String iconUrl = msg.getData().getString("icon");
                // The branch depends on whether a download dialog exists, not on which file
                // finished. Once the update dialog has been created, every completion takes the
                // install path.
                if (downloadDialog != null) {
                    String apkDir = CacheManager.getInstance().getApkDir().getPath();
                    File apkFile = new File(apkDir, filename);
                    // Installs cache apk dir plus filename, the name stored by fileDownload, then
                    // closes the dialog.
                    ApkUtils.install(gameActivity, apkFile);

                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                } else {
                    // Each suffix matches one of the six file names passed by handleSDKInfo to
                    // downIcon, for example "fl.png" marks the left icon as ready.
                    if (iconUrl.endsWith("trial.png")) {
                        Yq277FloatView.isUseIconFileTrial = true;
                    } else if (iconUrl.endsWith("float.png")) {
                        Yq277FloatView.isUseIconFileFloat = true;
                    } else if (iconUrl.endsWith("fl.png")) {
                        Yq277FloatView.isUseIconFileFloatLeft = true;
                    } else if (iconUrl.endsWith("fr.png")) {
                        Yq277FloatView.isUseIconFileFloatRight = true;
                    } else if (iconUrl.endsWith("ft.png")) {
                        Yq277FloatView.isUseIconFileFloatTop = true;
                    } else if (iconUrl.endsWith("fb.png")) {
                        Yq277FloatView.isUseIconFileFloatBottom = true;
                    }
                }
            } else {
                // Any code other than 0, 1 or 2 only closes the progress dialog if it is showing.
                if (downloadDialog != null) {
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Builds a new progress dialog on each call and replaces downloadDialog and the view fields
     * that mHandler updates.
     */
    private void initDownloadDialog(final Context context, final String url, final String name, final String apkIcon) {
        View contentView = LayoutInflater.from(context).inflate(MResource.getResourceId(context, "layout", "yqsdk_layout_download"), null);
        ivIcon = contentView.findViewById(MResource.getResourceId(context, "id", "ivIcon"));
        btnCancel = contentView.findViewById(MResource.getResourceId(context, "id", "btnCancel"));
        tvName = contentView.findViewById(MResource.getResourceId(context, "id", "tvName"));
        btnConfirm = contentView.findViewById(MResource.getResourceId(context, "id", "btnDownload"));
        progressBar = contentView.findViewById(MResource.getResourceId(context, "id", "progress_bar"));
        tvProgress = contentView.findViewById(MResource.getResourceId(context, "id", "tv_progress"));
        // An empty or null apkIcon (the self-update case) shows this app's own icon and label.
        // Otherwise the remote icon is loaded and cropped to a circle, and the given name is
        // shown.
        if (apkIcon == null || apkIcon.isEmpty()) {
            AppsUtils.AppInfo appInfo = AppsUtils.getAppInfo(context);
            String appName = appInfo.getName();
            Drawable appIcon = appInfo.getIcon();
            ivIcon.setImageDrawable(appIcon);
            tvName.setText(appName);

        } else {
            // A new Picasso instance is built for each dialog.
            Picasso picasso = new Picasso.Builder(gameActivity).build();
            picasso.load(apkIcon).transform(new CircleTransform()).into(ivIcon);
            tvName.setText(name);
        }

        downloadDialog = new CommonDialog(context, contentView, SizeUtils.dp2px(context, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Cancel closes the dialog. In the self-update case (no apkIcon) it also kills the
        // process, so the game cannot continue on the old version.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadDialog != null) {
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
                if (apkIcon == null || apkIcon.isEmpty()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        // Only hides the dialog. The download keeps running and mHandler still installs on
        // completion.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    /**
     * Set by fileDownload and read by mHandler to find the downloaded APK.
     */
    String filename = "";


    /**
     * 传入的map拼接成字符串
     *
     * @param map
     * @return
     */
    protected String mapAndString(Map<String, String> map) {
        // Defaults to URL-encoding every value.
        return mapAndString(map, true);
    }

    /**
     * 传入的map拼接成字符串
     *
     * @param map
     * @return
     */
    protected String mapAndString(Map<String, String> map, boolean urlEncode) {
        // Joins entries in the map's iteration order as key=value pairs separated by "&". With a
        // TreeMap the keys come out sorted.
        StringBuilder sb = new StringBuilder();
        String v = "";
        for (String key : map.keySet()) {
            if (urlEncode) {
                try {
                    // Values are UTF-8 URL-encoded, for example "a b" becomes "a+b".
                    // URLEncoder.encode throws NullPointerException for a null value.
                    v = URLEncoder.encode(map.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    v = "";
                }
            } else {
                v = map.get(key);
            }
            sb.append(key).append("=").append(v).append("&");
        }
        String s = sb.toString();
        // Drops the trailing "&". For example {a=1, b=2} becomes "a=1&b=2". An empty map gives ""
        // here, and substring(0, -1) throws StringIndexOutOfBoundsException.
        s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Holds the fixed SDK version string, which doInit copies into SDKModel.
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 用户中心 悬浮球调用
     */
    public void goToUserCenter(Context context) {
        //未初始化直接返回
        if (!checkInit()) {
            // Requires a finished init and then a logged-in user. Each missing one only logs and
            // returns.
            Debugger.e("SDK还未初始化");
            return;
        }

        SDKUserInfoBean userInfo = SDKModel.getInstance().getUserInfo();
        if (userInfo == null) {
            Debugger.e("您还未登录！");
            return;
        }
        // The token and username come from the stored login result.
        String token = userInfo.getToken();//登录时返回的token
        String username = userInfo.getUsername();
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();//初始化时返回的gameid

        // Unix time in seconds, sent as the time field.
        long timeStamp = System.currentTimeMillis() / 1000;
        String time = String.valueOf(timeStamp);

        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("time", time);
        map.put("username", username);
        map.put("gameid", gameid);

        try {
            // The JSON form is built only for the debug log and is not sent.
            JSONObject jsonObject = new JSONObject(map);

            Debugger.e("json-->" + jsonObject.toString());

            // Uses encryptData, while pay and jump2Certification use encryptPayData. The Base64
            // and RSA steps that follow match pay.
            String encryptData = OkHttpHelper.getInstance().encryptData(map, getSignKey());

            String data = new String(Base64.encodeBase64(encryptData.getBytes()));
            String aesKey = getAESKey();

            String encryptValue = RSAUtil.encryptByPublic(aesKey, RSAEncrypt.pub);
            String key = new String(Base64.encodeBase64(encryptValue.getBytes()));

            // The page path from the server is appended to the request base URL, then the data and
            // access_token query values are added.
            String usercenter_url = Constant.REQUEST_URL + SDKModel.getInstance().getSDKInfo().getBuoy_url();
            usercenter_url += "?data=" + data + "&access_token=" + key;

            Debugger.e("usercenter_url:" + usercenter_url);

            // Mode 0 opens the page without the login or payment handling.
            H5WebActivity.goToWebActivity(context, usercenter_url, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Debugger.e("floatButton error :" + e.getMessage());
        }

    }


    /**
     * Builds the same signed token, time, username and gameid query as goToUserCenter, but for the
     * trial page, opened in ExitWebActivity.
     */
    public void goToTrialPage(Activity activity) {
        //未初始化直接返回
        if (!checkInit()) {
            Debugger.e("SDK还未初始化");
            return;
        }

        SDKUserInfoBean userInfo = SDKModel.getInstance().getUserInfo();
        if (userInfo == null) {
            Debugger.e("您还未登录！");
            return;
        }
        String token = userInfo.getToken();//登录时返回的token
        String username = userInfo.getUsername();
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();//初始化时返回的gameid

        long timeStamp = System.currentTimeMillis() / 1000;
        String time = String.valueOf(timeStamp);

        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("time", time);
        map.put("username", username);
        map.put("gameid", gameid);

        try {
            JSONObject jsonObject = new JSONObject(map);

            Debugger.e("json-->" + jsonObject.toString());

            String encryptData = OkHttpHelper.getInstance().encryptData(map, getSignKey());

            String data = new String(Base64.encodeBase64(encryptData.getBytes()));
            String aesKey = getAESKey();

            String encryptValue = RSAUtil.encryptByPublic(aesKey, RSAEncrypt.pub);
            String key = new String(Base64.encodeBase64(encryptValue.getBytes()));

            // Uses the trial path from the server instead of the buoy path.
            String usercenter_url = Constant.REQUEST_URL + SDKModel.getInstance().getSDKInfo().getTrialUrl();
            usercenter_url += "?data=" + data + "&access_token=" + key;

            Debugger.e("usercenter_url:" + usercenter_url);

            // Unlike goToUserCenter, the trial page opens in ExitWebActivity.
            ExitWebActivity.goToWebActivity(activity, usercenter_url, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Debugger.e("floatButton error :" + e.getMessage());
        }
    }

    /**
     * 上报游戏玩家数据
     */
    public void reFreshGameData(final Activity activity, GameDataParams params) {
        // Requires init, a non-null params object and checkGameData passing. The last two fail
        // without any log.
        if (!checkInit()) {
            Debugger.e("您还没有初始化。");
            return;
        }
        if (params == null) {
            return;
        }
        // Invalid game data is dropped without a message to the caller.
        if (!params.checkGameData()) {
            return;
        }
        Debugger.e(params.toString());

        // The gameid and pid come from the server init data in SDKModel.
        final String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        final String pid = String.valueOf(SDKModel.getInstance().getPid());
        long timeS = System.currentTimeMillis() / 1000;
        final String time = String.valueOf(timeS);

        String username = params.getUsername();
        String token = params.getToken();
        // The numeric fields are sent as their decimal strings, for example level 30 becomes "30".
        String level = String.valueOf(params.getGame_level());
        String server_id = String.valueOf(params.getServerid());
        String op = String.valueOf(params.getOp());
        String servername = params.getServername();
        String role_id = String.valueOf(params.getRole_id());
        String roleName = params.getRole_name();

        TreeMap<String, String> map = new TreeMap<>();
        map.put("client_type", "1");
        map.put("gameid", gameid);
        map.put("game_level", level);
        map.put("op", op);
        map.put("pid", pid);
        map.put("role_id", role_id);
        map.put("role_name", roleName);
        map.put("servername", servername);
        map.put("serverid", server_id);
        map.put("token", token);
        map.put("username", username);

        // The response is parsed, but its result is not reported to the game.
        OkHttpHelper.getInstance().doPost(Constant.REFRESH_GAME_DATA, map, new StringCallback() {
            @Override
            public void onResult(final String result) {

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        final String state = jsonObject.optString("state");
                        final String msg = jsonObject.optString("msg");
                        boolean success = "ok".equals(state);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Reacts only when the game returns to the init activity after the certification page was
     * opened (has2Cert). It reloads the certification state once and then clears the flag.
     */
    public void resume(final Activity activity) {
        if (has2Cert && activity == gameActivity) {
            getUserCertification();
            has2Cert = false;
        }
    }

    //二级弹窗
    private Dialog certificationDialog0 =null;
    //三级弹窗
    private Dialog certificationDialog1 =null;
    //四级弹窗 - 时段限制弹窗
    private Dialog timeLimitDialog =null;
    //是否开启时间限制
    private boolean isLimitTimeRange = false;
    //时间范围 起始小时
    private int hourInDayStart = -1;
    //时间范围 结束小时
    private int hourInDayEnd = -1;

    //游戏时间相关
    private int smallCount = 0;
    /**
     * While true, timer ticks add no time, show no dialogs and send no sync.
     */
    boolean isPause = false;
    /**
     * The yyyyMMdd date of the last two-minute sync. A change of date resets the counted online
     * time.
     */
    private String lastDate = null;

    /**
     * 防沉迷
     * 游戏时间更新（5s更新一次）
     * 游戏时间统计：120s与服务端同步一次
     */
    private final Timer timer = new Timer();
    //计时任务只能调度一次
    private boolean isTimeDownStarted = false;
    /**
     * Runs every 5 seconds on the Timer thread. Each tick checks the time limit, adds 5 s of play,
     * and every 120 s checks the date and the night window, then sends the total to the server.
     */
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // While paused, the whole tick is skipped, including the limit check.
            if (!isPause) {
                //时间到，实名认证
                if (SDKModel.getInstance().onlineTime >= SDKModel.getInstance().maxTime) {
                    // The check runs before this tick's 5 s is added. For example, with maxTime
                    // 3600, the dialog appears on the tick after onlineTime reaches 3600.
                    showCertificationDialog();
                }
                // smallCount counts seconds since the last sync, so it reaches 120 after 24 ticks.
                smallCount = smallCount + 5;
                SDKModel.getInstance().onlineTime += 5;

                // This callback runs on the Timer thread, not the UI thread.
                if(null!=mGameTimeCallback){
                    mGameTimeCallback.onTimeUpdate(SDKModel.getInstance().onlineTime);
                }

                // Every 120 s of unpaused play triggers the date check, the time-window check and
                // a sync.
                if (smallCount >= 2 * 60) {
                    smallCount = 0;
                    // Uses the default time zone, which isInRangeTime sets to Asia/Shanghai once
                    // it has run.
                    String dateStr = formatTime();
                    if(lastDate != null){
                        // On a new date, onlineTime becomes 120, so only the two minutes just
                        // counted carry over. The first sync only records the date.
                        if(!lastDate.equals(dateStr)){
                            SDKModel.getInstance().onlineTime = 2 * 60;
                            lastDate = dateStr;
                        }
                    } else {
                        lastDate = dateStr;
                    }

                    //是否开启时间限制，未认证的用户，在限制时间内弹窗
                    if (isLimitTimeRange && (SDKModel.getInstance().idCardType < 2)) {
                        // Inside the window the limit dialog is shown on the UI thread. Outside it
                        // an open limit dialog is closed.
                        if (isInRangeTime()) {
                            if (gameActivity != null) {
                                gameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTimeLimitDialog();
                                    }
                                });
                            }
                        } else {
                            if (gameActivity != null) {
                                gameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timeLimitDialog != null && timeLimitDialog.isShowing()) {
                                            timeLimitDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // Sends the running total every 120 s. updateUserGameTime reads the stored
                    // user info directly.
                    updateUserGameTime(SDKModel.getInstance().onlineTime);
                }
            }
        }
    };

    /**
     * Set when the user taps certify in dialog0. resume reads it to reload the certification
     * state.
     */
    private boolean has2Cert = false;

    /**
     * idCardType 2 or above means certified, so no dialog. Type 1 gets the exit-only dialog. Any
     * other value below 2 gets the dialog with a certify button.
     */
    private void showCertificationDialog() {
        if (SDKModel.getInstance().idCardType >= 2)
            return;

        if (gameActivity != null) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(SDKModel.getInstance().idCardType == 1){
                        showCertificationDialog1();
                    }else{
                        showCertificationDialog0();
                    }

                }
            });
        }
    }

    /**
     * Builds a new non-cancelable dialog unless one is already showing, so repeated timer ticks do
     * not stack dialogs.
     */
    private void showCertificationDialog0() {
        if (SDKModel.getInstance().idCardType >= 2)
            return;

        if (certificationDialog0 != null && certificationDialog0.isShowing())
            return;

        certificationDialog0 = new Dialog(gameActivity);
        int resId = MResource.getResourceId(gameActivity, "layout", "yqsdk_certification0");
        certificationDialog0.setContentView(resId);
        // The window background is made transparent, so only the layout's own shapes show.
        certificationDialog0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = certificationDialog0.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvContent"));
        String des =SDKModel.getInstance().description;
        // For "AB。CD" the split gives "AB" first, so the red span starts at 2+1=3 and covers "CD"
        // to the end. Text without "。" is shown plain.
        if (des.contains("。")) {
            String[] contentDes = des.split("。");
            if (contentDes.length == 2 && TextUtils.isEmpty(contentDes[1])) {
                tvContent.setText(des);
            } else {
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#FE4066"));
                SpannableString highlightText = new SpannableString(des);
                highlightText.setSpan(highlightSpan, contentDes[0].length() + 1, des.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(highlightText);
            }
        } else {
            tvContent.setText(des);
        }
        TextView tvExit = certificationDialog0.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvExit"));
        TextView tvCertification = certificationDialog0.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvCertification"));

        // has2Cert is set before opening the page, so resume reloads the state when the user comes
        // back.
        tvCertification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转实名认证
                has2Cert = true;
                jump2Certification();
            }
        });
        // Closes the dialog, finishes the activity and exits the process.
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出游戏
                certificationDialog0.dismiss();
                gameActivity.finish();
                System.exit(0);
            }
        });
        // Neither back nor an outside touch closes it, so the user can only certify or exit.
        certificationDialog0.setCancelable(false);
        certificationDialog0.setCanceledOnTouchOutside(false);
        certificationDialog0.show();
    }

    /**
     * Same content and highlighting as dialog0, but it has only the exit action.
     */
    private void showCertificationDialog1() {
        if (SDKModel.getInstance().idCardType >= 2)
            return;

        if (certificationDialog1 != null && certificationDialog1.isShowing())
            return;

        certificationDialog1 = new Dialog(gameActivity);
        int resId = MResource.getResourceId(gameActivity, "layout", "yqsdk_certification1");
        certificationDialog1.setContentView(resId);
        certificationDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = certificationDialog1.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvContent"));
        String des =SDKModel.getInstance().description;
        if (des.contains("。")) {
            String[] contentDes = des.split("。");
            if (contentDes.length == 2 && TextUtils.isEmpty(contentDes[1])) {
                tvContent.setText(des);
            } else {
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#FE4066"));
                SpannableString highlightText = new SpannableString(des);
                highlightText.setSpan(highlightSpan, contentDes[0].length() + 1, des.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(highlightText);
            }
        } else {
            tvContent.setText(des);
        }
        TextView tvExit = certificationDialog1.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvExit"));

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出游戏
                certificationDialog1.dismiss();
                gameActivity.finish();
                System.exit(0);
            }
        });
        certificationDialog1.setCancelable(false);
        certificationDialog1.setCanceledOnTouchOutside(false);
        certificationDialog1.show();
    }

    /**
     * Reuses the exit-only certification layout, shows description2, and closes the game on exit.
     */
    private void showTimeLimitDialog() {
        Log.e(PLATFORM_YOUQU, "showTimeLimitDialog()");
        if (SDKModel.getInstance().idCardType >= 2)
            return;

        if (timeLimitDialog != null && timeLimitDialog.isShowing())
            return;

        timeLimitDialog = new Dialog(gameActivity);
        int resId = MResource.getResourceId(gameActivity, "layout", "yqsdk_certification1");
        timeLimitDialog.setContentView(resId);
        timeLimitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = timeLimitDialog.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvContent"));
        tvContent.setText(SDKModel.getInstance().description2);
        TextView tvExit = timeLimitDialog.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvExit"));

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出游戏
                timeLimitDialog.dismiss();
                gameActivity.finish();
                System.exit(0);
            }
        });
        timeLimitDialog.setCancelable(false);
        timeLimitDialog.setCanceledOnTouchOutside(false);
        timeLimitDialog.show();
        Log.e(PLATFORM_YOUQU, "showTimeLimitDialog() - show()");
    }

    /**
     * 校验初始化
     *
     * @return
     */
    public boolean checkInit() {
        // Reads the flag from the SDKModel singleton, which handleSDKInfo sets after a successful
        // init.
        return SDKModel.getInstance().isInit();
    }


    /**
     * Returns null until init has received an activity.
     */
    public Context getContext() {
        return gameActivity;
    }

    public Activity getActivity() {
        return gameActivity;
    }

    /**
     * 初始化时间校验
     */
    private void initTimeDown() {
        if (isTimeDownStarted) {
            return;
        }
        isTimeDownStarted = true;
        // The first tick runs at once, then every 5000 ms.
        timer.schedule(task, 0, 5000);//间隔5s
    }

    /**
     * Loads the user's certification and limit rules, stores them in SDKModel, starts the timer,
     * and closes or shows dialogs to match. It does nothing when no user is logged in.
     */
    public void getUserCertification() {
        SDKUserInfoBean userInfo = SDKModel.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        String username = userInfo.getUsername();
        String token = userInfo.getToken();

        TreeMap<String, String> map = new TreeMap<>();
        map.put("username", username);
        map.put("token", token);
        // Uses the gameId given to init.
        map.put("gameid", gameId);

        OkHttpHelper.getInstance().doPost(Constant.GET_USER_CERTIFICATION, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        final String state = jsonObject.optString("state");
                        final String msg = jsonObject.optString("msg");

                        if ("ok".equals(state)) {
                            // Without a data object, nothing is updated and the timer is not
                            // started.
                            JSONObject params = jsonObject.optJSONObject("data");
                            if (params != null) {
                                JSONObject info = params.optJSONObject("info");
                                int onlineDuration = 0;
                                if (info != null) {
                                    // A missing info object or online_duration counts as 0
                                    // seconds.
                                    onlineDuration = info.optInt("online_duration", 0);
                                }
                                int maxTime = params.optInt("max_time", 0);

                                int isCheckIdcard = params.optInt("is_check_idcard", 0);
                                int openTimeLimit = params.optInt("open_time_limit", 0);
                                isLimitTimeRange = openTimeLimit == 1;
                                // A missing between_time falls back to "22-8". getRangeTime must
                                // update the hour fields before setIdInfo reads them.
                                String betweenTime = params.optString("between_time", "22-8");
                                getRangeTime(betweenTime);

                                // Reports the raw certification level on the network callback's
                                // thread.
                                if(null!=mGameTimeCallback){
                                    mGameTimeCallback.onUserIdCardType(isCheckIdcard);
                                }

                                String description = params.optString("description", "");
                                String description2 = params.optString("description_2", "");
                                // Stores level, max time, duration, both texts and the hour
                                // window. The timer is then started (only once) and reads these
                                // values on each tick.
                                SDKModel.getInstance().setIdInfo(isCheckIdcard, maxTime, onlineDuration, description, description2, hourInDayStart, hourInDayEnd);

                                //开启实名认证或时段限制
                                initTimeDown();

                                //游戏已实名认证，关掉弹窗
                                if (isCheckIdcard >= 2) {
                                    // Certified users (level 2 or above) have every open limit
                                    // dialog closed at once.
                                    if (certificationDialog0 != null && certificationDialog0.isShowing()) {
                                        certificationDialog0.dismiss();
                                    }
                                    if (certificationDialog1 != null && certificationDialog1.isShowing()) {
                                        certificationDialog1.dismiss();
                                    }
                                    if (timeLimitDialog != null && timeLimitDialog.isShowing()) {
                                        timeLimitDialog.dismiss();
                                    }
                                }

                                //未实名认证，判断是否在时间段
                                if (isLimitTimeRange && (isCheckIdcard < 2)) {
                                    // For a limited, uncertified user already inside the window,
                                    // the limit dialog appears at once rather than at the next
                                    // sync.
                                    if (isInRangeTime()) {
                                        if (gameActivity != null) {
                                            gameActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //限制时间 弹窗提示
                                                    showTimeLimitDialog();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    //判断是否在限制时间段内
    private boolean isInRangeTime(){
        // A missing or unparsed window (negative hours) never limits play.
        if(hourInDayEnd<0)
            return false;

        if(hourInDayStart<0)
            return false;

        // Also sets the process-wide default time zone, which affects formatTime and every later
        // default-zone date in the app.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(timeZone);
        java.util.Date nowTime = new java.util.Date();
        Calendar calDay = Calendar.getInstance(timeZone, Locale.CHINA);
        calDay.setTime(nowTime);
        int hourInDay = calDay.get(Calendar.HOUR_OF_DAY);
        // The OR makes the window wrap past midnight. For 22-8, hours 23 and 7 are inside and hour
        // 8 is outside.
        return hourInDay >= hourInDayStart || hourInDay < hourInDayEnd;
    }

    //获取时段范围  格式 22-8
    private void getRangeTime(String time){
        // "22-8" gives start 22 and end 8. Text without "-" leaves both hours unchanged. For
        // "22-x", start is set to 22 before parsing fails, so end keeps its old value.
        try{
            if(TextUtils.isEmpty(time))
                return;

            if(time.contains("-")){
                String[] timeArr = time.split("-");
                hourInDayStart = Integer.parseInt(timeArr[0]);
                hourInDayEnd = Integer.parseInt(timeArr[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the accumulated seconds for the logged-in user and reports success to the time
     * callback.
     */
    public void updateUserGameTime(int onlineDuration) {
        TreeMap<String, String> map = new TreeMap<>();
        // Calls getUserInfo without a null check, so a logged-out state throws here.
        map.put("username", SDKModel.getInstance().getUserInfo().getUsername());
        map.put("token", SDKModel.getInstance().getUserInfo().getToken());
        map.put("gameid", gameId);
        map.put("online_duration", onlineDuration + "");

        OkHttpHelper.getInstance().doPost(Constant.UPDATE_USER_GAME_ONLINE, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.optString("state");
                        String msg = jsonObject.optString("msg");
                        // onSend receives true only when the server state is "ok".
                        if (null != mGameTimeCallback) {
                            mGameTimeCallback.onSend("ok".equals(state));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the same encrypted data and access_token pair as pay, but for the fixed certification
     * page path. Without a logged-in user it does nothing.
     */
    public void jump2Certification() {
        SDKUserInfoBean userInfo = SDKModel.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        String username = userInfo.getUsername();
        String token = userInfo.getToken();

        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("username", username);
        map.put("gameid", gameId);
        try {
            String signKey = getSignKey();//获取签名key
            String encryptData = OkHttpHelper.getInstance().encryptPayData(map, signKey);

            String data = new String(Base64.encodeBase64(encryptData.getBytes()));
            String aesKey = getAESKey();
            String encryptValue = RSAUtil.encryptByPublic(aesKey, RSAEncrypt.pub);
            String key = new String(Base64.encodeBase64(encryptValue.getBytes()));

            String url = Constant.REQUEST_URL + Constant.CERTIFICATION_PAGE;
            url += "?data=" + data + "&access_token=" + key;
            // The two-argument form passes no page mode.
            H5WebActivity.goToWebActivity(gameActivity, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats today as eight digits (year, month, day) in the default time zone. Only equality
     * between two results matters to the timer.
     */
    private String formatTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    /**
     * Empty hook; calling it has no effect here.
     */
    public void logStartTime() {

    }

    /**
     * Empty hook; calling it has no effect here.
     */
    public void exitStartTime() {

    }


    /**
     * This overload starts host resolution and then calls the two-argument form, which starts it
     * again.
     */
    public void onApplicationCreate(final Application app) {
        new HostHelper().startTurn(cb);
        onApplicationCreate(app, null);
    }

    /**
     * An empty json only starts host resolution. A non-empty one also stores the application and
     * sets isPreInit.
     */
    public void onApplicationCreate(final Application app, final String json) {
        new HostHelper().startTurn(cb);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Stored only. This class does not read it further.
        mApp = app;
        isPreInit = true;
    }

    /**
     * Receives the host result. It always marks the domain ready, and starts API init on an IO
     * thread only if init has already passed its checks.
     */
    private HostHelper.HostCallBack cb = new HostHelper.HostCallBack() {
        @Override
        public void onResult() {
            isDomainInit = true;
            if (initReady) {
                // initSDKApi runs here off the UI thread, so its onInit results are posted back to
                // the UI thread.
                ThreadUtils.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        initSDKApi();
                    }
                });
            }
        }
    };

    private Application mApp = null;
    private SY277GameTimeCallback mGameTimeCallback = null;

    /**
     * A null argument is ignored and the previous callback stays registered.
     */
    public void registerGameTimeCallback(final SY277GameTimeCallback gameTimeCallback) {
        if (gameTimeCallback != null) {
            this.mGameTimeCallback = gameTimeCallback;
        }
    }

    /**
     * Empty hook; calling it has no effect here.
     */
    public void onAppTerminate() {
    }

    /**
     * Empty hook; calling it has no effect here.
     */
    public void onGameRoleUpLevel(String roleid, int level) {
    }

    /**
     * Empty hook; calling it has no effect here.
     */
    public void onGameCreateRole(String roleId) {
    }

    /**
     * Empty hook; calling it has no effect here.
     */
    public void onGameEvent(String eventName, String extendsInfo) {
    }

    /**
     * Supplied by the subclass. This class reads pf through SdkUtils instead.
     */
    public abstract String getPf();

    //获取平台标识
    public abstract String getSDKTag();

    //注册回调
    public void registerCallback(SY277Callback listener) {
        // Must be registered before init, because init and initSDKApi report to onInit only when a
        // callback already exists.
        mCallback = listener;
    }

    /**
     * Returns null until registerCallback has been called.
     */
    public SY277Callback getCallback() {
        return mCallback;
    }

}
