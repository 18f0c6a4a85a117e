/*
 * Shows a web page, taken from an Intent's url extra, in a configured WebView, together with two
 * title bars, an expandable help list and an error overlay. Callers start it through the
 * goToWebActivity helpers, which pass a url, an integer type that onCreate maps to TYPE, and
 * optional orientation and kefuInfo extras. onCreate reads the extras, binds the views and styles
 * the window by type, and then webViewSetting loads the page. cyWebViewClient sends payment and
 * app-scheme links to other apps, while GameWebChromeClient and the connectTimeout runnable drive
 * the loading dialog and the error overlay. The back key and the question icon report a cancel to
 * the SDK callback for the pay, exit and login types, and onDestroy tears down the WebView.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.log.Debugger;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.pay.wechat.Sy277WeChatMethod;
import com.sy277.sdk.ui.expand.ExpandableLayoutListView;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.SizeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class H5WebActivity extends BaseSdkActivity implements View.OnClickListener {
    /**
     * Substring searched for in navigated URLs; when type is 1 and a URL contains it, the title
     * bars are hidden and the content is stretched to full screen.
     */
    private static final String AlipayH5Field = "alipay.com";
    private static final String TAG = "TAG_H5WebActivity";
    /**
     * Created once in initViews and shared by every loading/loadingComplete call, so at most one
     * loading dialog is ever on screen.
     */
    private LoadingAlertDialog progressDialog;
    private FrameLayout rootLayout;
    private ImageView idIvQuestion;
    private TextView idTvTitle;
    private FrameLayout layoutWebTitle;
    /**
     * 网络异常提示层
     */
    private ImageView ivNoNetwork;
    /**
     * Overlay shown when a load fails, when connectTimeout fires, or when there is no network; it
     * is hidden when a navigation is let through or when progress reaches 100.
     */
    private FrameLayout flErrorPage;
    private LinearLayout rootView;
    private ExpandableLayoutListView expandableLayoutListView;
    private View flTitle1;
    private View flTitle2;
    private ImageView ivBack;
    private View llClosePage;
    private TextView tvTitle2;
    /**
     * Read from the orientation extra, where 0 means landscape and anything else portrait;
     * onCreate applies it only when type is -1.
     */
    private int orientation;

    public static void goToWebActivity(Activity activity, String url) {
        goToWebActivity(activity, url, 0);
    }

    /**
     * This overload adds FLAG_ACTIVITY_NEW_TASK because starting an activity from a non-Activity
     * Context without that flag throws.
     */
    public static void goToWebActivity(Context context, String url, int type) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goToWebActivity(Activity activity, String url, int type) {
        Intent intent = new Intent(activity, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * @param kefuInfo 客服信息
     */
    public static void goToWebActivity(Activity activity, String url, int type, String kefuInfo) {
        Intent intent = new Intent(activity, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("kefuInfo", kefuInfo);
        activity.startActivity(intent);
    }

    /**
     * @param orientation 横屏 0 竖屏 1
     * @param kefuInfo    客服信息
     */
    public static void goToWebActivity(Activity activity, String url, int orientation, int type, String kefuInfo) {
        // The orientation extra is honoured only by onCreate's type -1 branch; for other types it
        // is stored but has no effect on the window.
        Intent intent = new Intent(activity, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("orientation", orientation);
        intent.putExtra("kefuInfo", kefuInfo);
        activity.startActivity(intent);

    }

    /**
     * Raw type extra, defaulting to 0; onCreate maps -1, 0, 1, 2 and 3 to EXIT, ACCOUNT, PAY,
     * LOGIN and FLOAT.
     */
    private int type = 0;

    /**
     * Created in webViewSetting and registered under the name from getInterface(); onPause,
     * destroyWebView and onActivityResult reuse this same instance.
     */
    JavaScriptinterface javaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getResourceId(this, "layout", "yqsdk_load_new_page_activity"));
        // Publishes this instance through the static field; onDestroy clears it only while it
        // still points here.
        activity = this;
        type = getIntent().getIntExtra("type", 0);
        orientation = getIntent().getIntExtra("orientation", 0);
        // initViews must run before any step below, because they all touch the views it looks up.
        initViews();

        // 设置标题栏的样式
        flTitle1.setVisibility(View.GONE);
        flTitle2.setVisibility(View.VISIBLE);

        // A type outside -1..3 matches no case, so types stays null.
        switch (type) {
            case -1:
                types = TYPE.EXIT;
                break;
            case 0:
                types = TYPE.ACCOUNT;
                break;
            case 1:
                types = TYPE.PAY;
                break;
            case 2:
                types = TYPE.LOGIN;
                break;
            case 3:
                types = TYPE.FLOAT;
                break;
        }

        // 设置 WebActivity 的样式
        if (type == -1) {
            // The exit type gets a transparent backdrop and a fixed orientation from the extra: 0
            // gives landscape, any other value portrait.
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            if (orientation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
        }

        // url must be set before webViewSetting, which loads it.
        url = getIntent().getStringExtra("url");
        Debugger.e("H5WebActivity url = " + url);
        webViewSetting();

        // For the pay type the question icon shows the close drawable, and tapping it (with a
        // callback) reports a pay cancel.
        if (type == 1) { // 充值
            idIvQuestion.setImageResource(MResource.getResourceId(this, "drawable", "yqsdk_gray_close"));
        }
        // Only when the SDK platform tag equals this literal do the server flags apply:
        // is_show_help "0" hides the icon and is_show_banner "0" hides both title bars.
        if ("277sy".equals(SDKModel.getInstance().getSdkPlatformTag())) {
            String is_show_banner = SDKModel.getInstance().getSDKInfo().getIs_show_banner();
            if ("0".equals(SDKModel.getInstance().getSDKInfo().getIs_show_help())) {
                idIvQuestion.setVisibility(View.GONE);
            } else {
                idIvQuestion.setVisibility(View.VISIBLE);
            }
            if ("0".equals(is_show_banner)) {
                flTitle1.setVisibility(View.GONE);
                flTitle2.setVisibility(View.GONE);
            }
        }
    }


    // 重新设置 WebView 的参数
    private void setWebViewParam() {
        // 设置标题栏的样式
        if (type == 1 || type == -1 || type == 2 || type == 3) {
            // Types 1, -1, 2 and 3 use the first title bar; every other type uses the second,
            // titled from the title extra.
            flTitle1.setVisibility(View.VISIBLE);
            flTitle2.setVisibility(View.GONE);
        } else {
            tvTitle2.setText(getIntent().getStringExtra("title"));
            flTitle1.setVisibility(View.GONE);
            flTitle2.setVisibility(View.VISIBLE);
        }

        // Reads the live configuration; this local hides the orientation field, which holds only
        // the extra.
        int orientation = getResources().getConfiguration().orientation;

        // 设置 FrameLayout 的布局参数 （ 根布局 ）
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置 RelativeLayout 的布局参数 （ WebView View ）
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stays "0" unless the configuration is portrait, so landscape and undefined orientations
        // both give "0".
        String orientationStr = "0";
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            // 屏幕尺寸发生变化时，根据 type 重新配置 WebView 的宽高
            if (type == 1 || type == -1 || type == 2 || type == 3) { // 充值 or 退出 or 登录 or 悬浮球
                // 根据 type 配置宽高
                frameLayoutParams.height = SizeUtils.getScreenHeight(this) - SizeUtils.dp2px(this, 72);
                // For example, landscape at 1920x1080 and density 3 makes 72dp = 216px, so height
                // is 864; pay gets width 1704, and the other types get a square 864x864.
                if (type == 1) {
                    frameLayoutParams.width = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
                } else {
                    frameLayoutParams.width = SizeUtils.getScreenHeight(this) - SizeUtils.dp2px(this, 72);
                }
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            // 屏幕尺寸发生变化时，根据 type 重新配置 WebView 的宽高
            if (type == 1 || type == -1 || type == 2 || type == 3) { // 充值 or 退出 or 登录 or 悬浮球

                // 根据 type 配置宽高
                if (type == 1) {
                    // 充值 （ 高为屏幕的 3 / 4 ）
                    frameLayoutParams.height = SizeUtils.getScreenHeight(this) * 3 / 4;
                } else {
                    // For example, portrait at 1080x1920 and density 3 makes width 864; pay height
                    // is 1920*3/4 = 1440, while the other types are square at 864.
                    frameLayoutParams.height = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
                }
                frameLayoutParams.width = SizeUtils.getScreenWidth(this) - SizeUtils.dp2px(this, 72);
            }
            orientationStr = "1";
        }
        // The sized box is centred inside the full-screen root, leaving a margin around it.
        frameLayoutParams.gravity = Gravity.CENTER;
        rootView.setLayoutParams(frameLayoutParams);

        // 设置 WebView 与错误页的布局参数
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The exit page wraps its content height instead of filling the box.
        if (type == -1) { // 退出
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        // The same params object is shared by the WebView and the error overlay, so the overlay
        // always covers the same area.
        webView.setLayoutParams(layoutParams);
        flErrorPage.setLayoutParams(layoutParams);

        // 根据屏幕方向重新拼接 URL
        if (type == 1 || type == -1 || type == 2 || type == 3) {
            // The pay URL gets a query parameter, for example x?a=b becoming x?a=b&orientation=1;
            // the other types get a path segment, as in x/orientation/1.
            if (type == 1) {
                url = this.getIntent().getStringExtra("url") + "&orientation=" + orientationStr;
            } else {
                url = this.getIntent().getStringExtra("url") + "/orientation/" + orientationStr;
            }
        } else {
            // 切换 WebActivity 为竖屏状态
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Types other than 1, -1, 2 and 3 are forced to portrait and keep the url extra
            // unchanged.
            url = this.getIntent().getStringExtra("url");
        }
        Debugger.e("H5WebActivity url = " + url);
    }

    private void initViews() {
        // Must exist before any loading() call, since loading() uses it without a null check.
        progressDialog = new LoadingAlertDialog(this);

        webView = findViewById(MResource.getResourceId(this, "id", "cy_wv_load_page"));
        rootLayout = findViewById(MResource.getResourceId(this, "id", "yqsdk_frame"));
        idTvTitle = findViewById(MResource.getResourceId(this, "id", "id_tv_title"));
        idIvQuestion = findViewById(MResource.getResourceId(this, "id", "id_iv_question"));
        layoutWebTitle = findViewById(MResource.getResourceId(this, "id", "layout_web_title"));
        ivNoNetwork = findViewById(MResource.getResourceId(this, "id", "iv_no_network"));
        flErrorPage = findViewById(MResource.getResourceId(this, "id", "fl_error_page"));
        rootView = findViewById(MResource.getResourceId(this, "id", "rootView"));
        expandableLayoutListView = findViewById(MResource.getResourceId(this, "id", "layout_listview"));
        flTitle1 = findViewById(MResource.getResourceId(this, "id", "fl_title_1"));
        flTitle2 = findViewById(MResource.getResourceId(this, "id", "fl_title_2"));
        ivBack = findViewById(MResource.getResourceId(this, "id", "iv_back"));
        llClosePage = findViewById(MResource.getResourceId(this, "id", "ll_close_page"));
        tvTitle2 = findViewById(MResource.getResourceId(this, "id", "tv_title_2"));

        // Needs expandableLayoutListView, which is looked up just above.
        setListView();

        // 设置控件的点击事件
        idIvQuestion.setOnClickListener(this);
        ivNoNetwork.setOnClickListener(this);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through WebView history and finishes only when none is left; once
                // destroyWebView has run, webView is null and the tap does nothing.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        // 关闭当前页面，返回游戏
        llClosePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result code is set before finish so the starting activity's onActivityResult
                // receives 201.
                setResult(201);
                finish();
            }
        });
    }

    public void setListView() {
        // Null when the launching overload sets no kefuInfo extra; it is passed to RowAdapter as
        // it is.
        this.kefuInfo = getIntent().getStringExtra("kefuInfo");
        RowAdapter adapter = new RowAdapter(H5WebActivity.this, kefuInfo);
        expandableLayoutListView.setAdapter(adapter);
    }

    // 获取当前 URL 中的 orientation , 方便屏幕尺寸发生变化时处理
    private String currentUrl = "";


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 如果 WebView 没有加载 H5 游戏
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }

        // 加载 H5 URL
        String keyStr = "orientation";
        // Swaps the single character after the last "orientation" plus one separator: with
        // "x?a=b&orientation=0&c=d", head is "x?a=b&orientation=" and tail "&c=d", so a portrait
        // config reloads with 1. The value must be exactly one character.
        int keyIndex = currentUrl.lastIndexOf(keyStr);
        if (keyIndex == -1) {
            webView.loadUrl(currentUrl);
            return;
        }
        int newIndex = keyIndex + keyStr.length() + 1;
        String urlHead = currentUrl.substring(0, newIndex);
        String urlTail = currentUrl.substring(newIndex + 1, currentUrl.length());
        // Landscape maps to "0" and every other orientation to "1", the same codes setWebViewParam
        // uses.
        String orientationStr = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "0" : "1";
        StringBuilder builder = new StringBuilder();
        builder.append(urlHead).append(orientationStr).append(urlTail);
        webView.loadUrl(builder.toString());

        switch (newConfig.hardKeyboardHidden) {
            case Configuration.HARDKEYBOARDHIDDEN_NO:
                //物理键盘可用

                break;
            case Configuration.HARDKEYBOARDHIDDEN_YES:
                //物理键盘隐藏

                break;
        }
    }


    /**
     * Resolves the string resource and delegates to loading(String).
     */
    public void loading(int textId) {
        loading(getResources().getString(textId));
    }

    public void loading(String text) {
        // Showing a dialog on a finishing activity can fail because its window is going away.
        if (isFinishing()) return;
        progressDialog.setMessage(text);

        // The message is updated even while the dialog is already showing, so a later call only
        // changes its text.
        if (progressDialog.isShowing())
            return;
        progressDialog.show();
    }

    public void loading() {
        loading("正在加载中...");
    }

    /**
     * Errors from dismiss, such as a window that is already gone, are printed rather than thrown.
     */
    public void loadingComplete() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WebView webView;
    private String url;

    /**
     * Created as the activity is built, so posted runnables run on the main thread that owns the
     * views.
     */
    private Handler mHandler = new Handler();
    @JavascriptInterface
    private void webViewSetting() {
        // A zero colour is fully transparent, so the root background (transparent for exit, white
        // otherwise) shows through.
        webView.setBackgroundColor(0);
        webView.setWebChromeClient(new GameWebChromeClient());
        webView.setWebViewClient(new cyWebViewClient());
        webView.setDownloadListener(new cyWebViewDownLoadListener());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 支持 viewport
        webView.getSettings().setUseWideViewPort(true);
        // 设置默认加载的可视范围是大视图
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);

        // 允许js代码
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // 设置js打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        webView.loadUrl(url);
        // Runs after loading starts; when offline it shows a dialog and the error overlay, but the
        // load still goes ahead.
        checkNetWorkConnected();
        javaScriptInterface = new JavaScriptinterface(this);
        // Registered under the name from getInterface(); destroyWebView removes it by the same
        // name.
        webView.addJavascriptInterface(javaScriptInterface, javaScriptInterface.getInterface());
    }


    private void checkNetWorkConnected() {
        if (!NetworkUtils.isConnected(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("当前无网络连接")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            NetworkUtils.openWirelessSettings(H5WebActivity.this);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            // The overlay is shown whichever button the user picks.
            flErrorPage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any soft keyboard on resume, falling back to a fresh View so the call always has a
        // view to take a token from.
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im == null) return;
        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // With a callback set, pay, exit and login report a cancel and the back press then
            // goes to super, which by default closes the activity; ACCOUNT and FLOAT report
            // nothing.
            SY277Callback callback = SY277SDK.getInstance().getCallback();
            if (callback != null) {
                switch (types) {
                    case PAY:
                        callback.onPay(false, "cancel");
                        break;
                    case EXIT:
                        callback.onExit(false, "cancel");
                        break;
                    case LOGIN:
                        callback.onLogin(false,"","","cancel");
                        break;
                }
            } else {
                // History back-navigation happens only when no SDK callback is registered.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the loading dialog is dismissed and the static reference
        // is released.
        destroyWebView();
        loadingComplete();
        // 另一个页面已打开时，静态引用属于它，不清空
        if (activity == this) activity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped while finishing, since onDestroy tears everything down right after.
        if (javaScriptInterface != null && !isFinishing()) {
            javaScriptInterface.dismiss();
        }
    }

    /**
     * Turns true once destroyWebView has torn down the view.
     */
    private boolean isDestroyWebView = false;

    private void destroyWebView() {
        if (webView != null) {
            isDestroyWebView = true;
            // Loads an empty page first so the old content stops before history is cleared and the
            // view is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            webView.clearHistory();
            webView.removeJavascriptInterface(javaScriptInterface.getInterface());
            ((ViewGroup) webView.getParent()).removeView(webView);
            // Detached from its parent before destroy, as the WebView must not be destroyed while
            // still attached.
            webView.destroy();
            // Nulling the field lets the back button, connectTimeout and progress callbacks skip
            // work after teardown.
            webView = null;

        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Downloads are not handled in-app; the URL is handed to whichever app answers ACTION_VIEW.
     */
    private class cyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Whether the help list is open; each question-icon tap without a callback flips it.
     */
    private boolean isShow = false;
    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so they are compared through MResource rather than
        // as constants.
        if (v.getId() == MResource.getResourceId(this, "id", "id_iv_question")) {
            SY277Callback callback = SY277SDK.getInstance().getCallback();
            if (callback != null) {
                switch (types) {
                    case PAY:
                        callback.onPay(false, "cancel");
                        break;
                    case EXIT:
                        callback.onExit(false, "cancel");
                        break;
                    case LOGIN:
                        callback.onLogin(false,"","","cancel");
                        break;
                }
                // With a callback present, the icon acts as a close: it reports the type's cancel
                // and then finishes.
                finish();
            } else {
                isShow = !isShow;
                setLayout();
            }
        } else if (v.getId() == MResource.getResourceId(this, "id", "iv_no_network")) {
            // The retry tap re-checks the network, which may show the dialog again, and reloads
            // the current page.
            checkNetWorkConnected();
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * Opening the list hides the error overlay; closing it runs the no-network tap path, so the
     * page is re-checked and reloaded.
     */
    private void setLayout() {
        if (isShow) {
            flErrorPage.setVisibility(View.GONE);
            expandableLayoutListView.setVisibility(View.VISIBLE);
            idIvQuestion.setImageResource(MResource.getResourceId(this, "drawable", "yqsdk_gray_close"));
        } else {
            ivNoNetwork.performClick();
            expandableLayoutListView.setVisibility(View.GONE);
            idIvQuestion.setImageResource(MResource.getResourceId(this, "drawable", "yqsdk_question"));
        }

    }

    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to the destroyed instance,
     * so a newer page keeps its reference.
     */
    public static Activity activity;
    public static final int requestCode = 0x9001;
    public static final int resultCode_login = 0x9002;
    public static final int resultCode_pay = 0x9003;
    public static final int resultCode_wechat_pay = 0x9004;
    public static final int resultCode_exit = 0x9005;
    private String kefuInfo;

    public int getType() {
        return type;
    }


    /**
     * Mirrors the integer type extra, and chooses which callback method the back key and the
     * question icon call.
     */
    enum TYPE {
        PAY,
        EXIT,
        LOGIN,
        ACCOUNT,
        FLOAT;
    }

    /**
     * Null when the type extra is outside -1..3.
     */
    private TYPE types;

    class cyWebViewClient extends WebViewClient {
        /**
         * Sent as the Referer header when the WeChat payment pages matched below are loaded.
         */
        String referer = "https://pay.277sy.com";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Shown for every navigation attempt, including ones routed to other apps; progress
            // 100, onReceivedError or connectTimeout dismisses it.
            loading();
            // Alipay scheme links go to the external app; if no app takes the intent, a dialog
            // offers a download page instead.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(H5WebActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
            // Loaded again through the WebView with the extra Referer header instead of letting
            // the plain navigation go ahead.
            if (url.contains("https://wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", referer);
                view.loadUrl(url, extraHeaders);
                return true;
            }
            try {
                // Any other non-http URL with a scheme separator is launched as an external intent
                // and this page then closes.
                if (!url.startsWith("http") && url.contains("://")) {
                    // A weixin link with WeChat missing reports a failed pay through the callback,
                    // shows a toast on the SDK's activity and closes the page.
                    if (url.contains("weixin:") && !Sy277WeChatMethod.getMethod().isWeixinAvailable(H5WebActivity.this)) {
                        Toast.makeText(SY277SDK.getInstance().getActivity(), "微信未安装", Toast.LENGTH_LONG).show();
                        SY277Callback callback = SY277SDK.getInstance().getCallback();
                        if (callback != null) {
                            callback.onPay(false, "微信未安装");
                        }
                        finish();
                        return false;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();
                    return true;
                }
            } catch (Exception e) {
                // If launching fails, false lets the WebView try the URL itself.
                return false;
            }
            // 支付宝的H5，去掉关闭按钮，全屏显示
            if (type == 1 && url.contains(AlipayH5Field)) {
                // Both title bars are hidden and the content box is reset to match parent,
                // overriding the sizing from setWebViewParam.
                flTitle1.setVisibility(View.GONE);
                flTitle2.setVisibility(View.GONE);
                FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootView.setLayoutParams(rootLayoutParams);
            }
            // A navigation that reaches this point is loaded in the WebView, so the overlay is
            // cleared and the URL is kept for rotation handling.
            flErrorPage.setVisibility(View.GONE);

            currentUrl = url;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The loading dialog is closed, the error is logged, the overlay shown, and
            // connectTimeout posted, which repeats both steps on the main thread.
            loadingComplete();
            Debugger.e("onReceivedError , " + errorCode);
            Debugger.e("onReceivedError , " + description);
            Debugger.e("onReceivedError , " + failingUrl);
            flErrorPage.setVisibility(View.VISIBLE);
            mHandler.post(connectTimeout);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
            Debugger.e("onReceivedSslError");
            // Any SSL error cancels the load; no certificate is accepted.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

    }


    // 自定义webView加载进度条
    class GameWebChromeClient extends WebChromeClient {


        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            // Every update below 100 posts another five-second timeout, so updates at 10, 40 and
            // 70 queue three.
            if (newProgress < 100) {
                loading();
                if (webView != null) {
                    mHandler.postDelayed(connectTimeout, 5000);
                }
            }
            if (newProgress == 100) {
                // removeCallbacks drops every pending post of connectTimeout at once, so a load
                // that finishes within five seconds shows no error.
                mHandler.removeCallbacks(connectTimeout);
                // Finishing while offline, or after teardown, still posts the timeout at once,
                // though the overlay is hidden right after in this same call.
                if (webView == null || !NetworkUtils.isConnected(H5WebActivity.this)) {
                    mHandler.post(connectTimeout);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
                loadingComplete();
                flErrorPage.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles containing "http" are ignored, so a page that falls back to showing its URL
            // leaves the current title in place.
            if (null != idTvTitle && null != title && !title.contains("http")
                    && !title.contains("https")) {
                idTvTitle.setText(title);
            }
        }
    }


    /**
     * Shared by the error and progress paths; it closes the loading dialog and shows the overlay
     * only while both views still exist.
     */
    private Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            loadingComplete();
            if (webView != null && flErrorPage != null) {
                flErrorPage.setVisibility(View.VISIBLE);
            }
        }
    };

    public boolean isChz(String string) {
        // True only if every character is in U+4E00 to U+9FA5, for example "你好" gives true and
        // "你a" false.
        return isMatch("^[\\u4e00-\\u9fa5]+$", string);
    }

    public boolean isMatch(String regex, String string) {
        // Null or empty input gives false; otherwise Pattern.matches requires the whole string to
        // match, not just part of it.
        return !TextUtils.isEmpty(string) && Pattern.matches(regex, string);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult");
        // Request code 1 is handled on return: on Android M and later, initFloatView runs if
        // overlay permission is now granted, otherwise a toast explains it is blocked; older
        // versions do nothing.
        switch (requestCode) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        Log.e(TAG, "已经打开悬浮窗权限");
                        if (null != javaScriptInterface) {
                            javaScriptInterface.initFloatView(this);
                        }
                    } else {
                        // 不授权打开
                        Toast.makeText(this, "悬浮窗已禁止使用!如需使用，请在系统设置里打开", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
