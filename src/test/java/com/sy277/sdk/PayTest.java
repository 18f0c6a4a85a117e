/*
 * Follows SY277SDK.pay from checking the order to reporting its result. It covers the signed pay
 * page URL, the page's aliPay and wxPay bridge calls, starting the pay plugin or offering its
 * download, and the broadcast through which the plugin reports back. Most tests start from
 * payScreen, which logs in, clears earlier events and opens the pay H5WebActivity, so later
 * asserts see only pay callbacks. PayTask's answer is static and is cleared after each test.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.MResource;
import com.sy277.standin.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PayTest extends SdkTestBase {
    /**
     * The plugin's package, both as installed in the package manager and as named in the order's
     * package field.
     */
    private static final String PLUGIN = "com.sy277.safe.plugin";

    @After
    public void resetAlipay() {
        // Clearing the answer means a success set in one test cannot carry over into the next.
        PayTask.setAnswer(null);
    }

    /** The order a game fills: role name only, values that need url-encoding. */
    private static PayParams order() {
        PayParams p = new PayParams();
        p.setUsername("u1");
        p.setToken("t1");
        p.setAmount(6.5f);
        // The space, the ampersand and the non-ASCII text check that values survive encoding into
        // the page URL and come back unchanged.
        p.setServername("一区 S1");
        p.setRole_name("角色&1");
        p.setProduct_name("60钻石");
        p.setOut_trade_no("no1");
        return p;
    }

    private H5WebActivity payScreen() {
        loginSdk("u1", "t1");
        events.clear();
        SY277SDK.getInstance().pay(game, order());
        return openScreen(started(game, H5WebActivity.class));
    }

    @Test
    public void payOpensPayPageWithSignedOrderAndPageAnswerPays() throws Exception {
        loginSdk("u1", "t1");
        // oldtgid in the signed order must equal the tgid that init sent.
        String tgid = server.getLastRequest(Constant.INIT).get("tgid");
        events.clear();
        SY277SDK.getInstance().pay(game, order());
        Intent intent = started(game, H5WebActivity.class);
        assertEquals(1, intent.getIntExtra("type", -9));
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith(Constant.REQUEST_URL + "h5/pay?data=") && url.endsWith("&wx_paytype=h5"));
        Map<String, String> q = new HashMap<>();
        // Each pair is split at its first = only, so any = inside a value stays part of the value.
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) q.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
        assertTrue(PlatformServer.signOk(q.get("data"), q.get("access_token"), server.getAppKey()));
        Map<String, String> f = new TreeMap<>(PlatformServer.decrypt(q.get("data"), q.get("access_token")));
        // time must lie within 60 seconds of now; time and sign change on every call, so both are
        // removed before the sorted TreeMap string is compared.
        assertTrue(Math.abs(Long.parseLong(f.remove("time")) - System.currentTimeMillis() / 1000) < 60);
        assertTrue(f.remove("sign") != null);
        // role_id goes out empty because the order sets only role_name; pid is the app id and
        // extendsinfo is 1.
        assertEquals("{amount=6.5, extendsinfo=1, gameid=1, oldtgid=" + tgid + ", out_trade_no=no1, pid=" + APP_ID
                + ", product_name=60钻石, role_id=, role_name=角色&1, servername=一区 S1, token=t1, username=u1}", f.toString());

        // An ok payCallBack passes its msg to onPay as a success.
        bridge(openScreen(intent)).payCallBack("{\"state\":\"ok\",\"msg\":\"paid\"}");
        await(() -> events.has("onPay"));
        assertEquals("onPay true paid", events.last());
    }

    @Test
    public void badOrderOrNoNetworkGivesToastAndNoScreen() {
        loginSdk("u1", "t1");
        PayParams noServer = order();
        // An empty servername gets its own toast, a null role_name the general parameter toast,
        // and a missing active network the network toast; none of the three opens the pay screen.
        noServer.setServername("");
        SY277SDK.getInstance().pay(game, noServer);
        assertEquals("servername必填", ShadowToast.getTextOfLatestToast());
        PayParams noRole = order();
        noRole.setRole_name(null);
        SY277SDK.getInstance().pay(game, noRole);
        assertEquals("支付失败-参数错误。", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SY277SDK.getInstance().pay(game, order());
        assertEquals("网络不可用，请连接网络后再试。", ShadowToast.getTextOfLatestToast());
        // Reads every started intent to check that none targeted H5WebActivity.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains(H5WebActivity.class.getName()));
        }
    }

    @Test
    public void alipayUnpaidKeepsPayScreenAndPaidClosesIt() {
        H5WebActivity screen = payScreen();
        // With no answer set, the pay call reports resultStatus=4000 as a failure, and the screen
        // stays open.
        bridge(screen).aliPay("{\"state\":\"ok\",\"data\":{\"version\":\"v1\",\"pay_str\":\"o1\"}}");
        await(() -> events.has("onPay"));
        assertEquals("onPay false 支付失败\nresultStatus=4000", events.last());
        assertFalse(screen.isFinishing());

        events.clear();
        // With answer 9000, buoyAlipay reports success, and the screen finishes with result code
        // 36867.
        PayTask.setAnswer("9000");
        bridge(screen).buoyAlipay("{\"state\":\"ok\",\"data\":{\"version\":\"v2\",\"pay_str\":\"o1\"}}");
        await(() -> events.has("onPay"));
        assertEquals("onPay true 支付成功", events.last());
        assertTrue(screen.isFinishing());
        assertEquals(36867, shadowOf(screen).getResultCode());
    }

    @Test
    public void wechatStartsPluginWithOrderOrOffersPluginDownload() {
        H5WebActivity screen = payScreen();
        String order = "{\"state\":\"ok\",\"data\":{\"out_trade_no\":\"no1\",\"wx_url\":\"https://wx.example/p\",\"package\":\""
                + PLUGIN + "\",\"versionCode\":3,\"wx_plug_name\":\"plug\",\"wx_plug_url\":\"" + server.getBaseUrl() + "files/plug.apk\"}}";
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        // With both packages installed, the plugin at the order's versionCode 3, and its launcher
        // activity registered, wxPay starts that activity with out_trade_no and wx_url extras.
        install(pm, "com.tencent.mm", 1);
        install(pm, PLUGIN, 3);
        ComponentName main = new ComponentName(PLUGIN, PLUGIN + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        bridge(screen).wxPay(order);
        Intent plugin = shadowOf(screen).getNextStartedActivity();
        assertEquals(main, plugin.getComponent());
        assertEquals("no1", plugin.getStringExtra("out_trade_no"));
        assertEquals("https://wx.example/p", plugin.getStringExtra("wx_url"));

        // Once the plugin is removed, buoyWxPay shows a download dialog; btnDownload fetches
        // wx_plug_url into the external cache as plug.apk and passes it to the installer.
        pm.deletePackage(PLUGIN);
        bridge(screen).buoyWxPay(order);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(MResource.getResourceId(screen, "id", "btnDownload")).performClick();
        File apk = new File(game.getExternalCacheDir(), "plug.apk");
        awaitInstall(game, apk);
    }

    /**
     * Registers a bare PackageInfo, so package lookups find the name at this versionCode.
     */
    private static void install(ShadowPackageManager pm, String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        pm.installPackage(info);
    }

    @Test
    public void pluginBroadcastReportsResultAndSuccessClosesPayScreen() {
        H5WebActivity screen = payScreen();
        // FAIL passes return_msg as a failure, and CANCEL reports true with cancel while keeping
        // the screen open; SUCCESS reports pay_success with the trade number and finishes the
        // screen with 36868.
        wxResult("FAIL", "余额不足");
        assertEquals("onPay false 余额不足", events.last());
        wxResult("CANCEL", null);
        assertEquals("onPay true cancel", events.last());
        assertFalse(screen.isFinishing());
        wxResult("SUCCESS", null);
        assertEquals("onPay true pay_success:no1", events.last());
        assertTrue(screen.isFinishing());
        assertEquals(36868, shadowOf(screen).getResultCode());
    }

    /** The plugin's answer, as a broadcast to the game's package with the receiver's action. */
    private void wxResult(String code, String msg) {
        // Sent to the game's own package under this action, then delivered by idling the main
        // looper before the caller reads events.
        game.sendBroadcast(new Intent("com.sy277.sdk.WX_PAY_RESULT").setPackage(game.getPackageName())
                .putExtra("out_trade_no", "no1").putExtra("return_code", code).putExtra("return_msg", msg));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
