/*
 * Covers what follows a successful init: login opening H5WebActivity on the platform's login page,
 * and the JavaScriptinterface bridge methods the page calls for login, cached accounts, signed
 * data and logout. It also covers the float views that init and login add to the game's window.
 * Page answers are handed straight to the bridge, and SDK callbacks come back through events as
 * strings. Each test can therefore check the callback, the models, the started intents and the
 * activity result together.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SY277Model;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.JavaScriptinterface;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.standin.PlatformServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginOpensPageAndPageAnswerLogsIn() {
        initSdk();
        SY277SDK.getInstance().login(game);
        Intent intent = started(game, H5WebActivity.class);
        // The login screen carries type 2, while the pay screen carries 1 and the float ball's
        // user center 0.
        assertEquals(2, intent.getIntExtra("type", -9));
        // The URL is REQUEST_URL plus the login path with gameid and isEmulator, and the screen
        // loads exactly that URL.
        assertEquals(Constant.REQUEST_URL + "h5/login?gameid=1&isEmulator=0", intent.getStringExtra("url"));
        H5WebActivity screen = openScreen(intent);
        assertEquals(intent.getStringExtra("url"), shadowOf(webView(screen)).getLastLoadedUrl());

        // An ok answer with username and token makes the SDK store both in SDKModel and
        // SY277Model, finish the screen with result code 36866, show the float ball, and then post
        // the token to GET_USER_CERTIFICATION.
        bridge(screen).loginCallBack("{\"state\":\"ok\",\"data\":{\"username\":\"u1\",\"token\":\"t1\"}}");
        await(() -> events.has("onLogin"));
        assertEquals("onLogin true u1 t1 login success", events.last());
        assertEquals("u1", SDKModel.getInstance().getUserInfo().getUsername());
        assertEquals("t1", SY277Model.getInstance().getToken());
        assertTrue(screen.isFinishing());
        assertEquals(36866, shadowOf(screen).getResultCode());
        assertEquals(1, SY277SDK.getInstance().isFloatShow());
        await(() -> server.getLastRequest(Constant.GET_USER_CERTIFICATION) != null);
        assertEquals("t1", server.getLastRequest(Constant.GET_USER_CERTIFICATION).get("token"));
    }

    @Test
    public void loginFailsOnPageErrorBadJsonAndCancel() {
        SDKModel.getInstance().clearSDKInfo();
        SY277SDK.getInstance().login(game);
        // Without init info, login starts no screen.
        assertNull(shadowOf(game).getNextStartedActivity());

        initSdk();
        SY277SDK.getInstance().login(game);
        H5WebActivity screen = openScreen(started(game, H5WebActivity.class));
        JavaScriptinterface page = bridge(screen);
        // Failures report blank username and token, hence three spaces in the string, with msg
        // last; JSON that cannot be parsed gives the parse error instead.
        page.loginCallBack("{\"state\":\"error\",\"msg\":\"密码错误\"}");
        assertEquals("onLogin false   密码错误", events.last());
        page.loginCallBack("not json");
        assertEquals("onLogin false   数据解析错误", events.last());

        SY277SDK.getInstance().login(game);
        H5WebActivity again = openScreen(started(game, H5WebActivity.class));
        // Pressing back on the login screen is reported as a cancel.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("onLogin false   cancel", events.last());
    }

    @Test
    public void pageKeepsAccountsPerAppAndLogsOut() throws Exception {
        loginSdk("u1", "t1");
        SY277SDK.getInstance().goToUserCenter(game);
        H5WebActivity center = openScreen(started(game, H5WebActivity.class));
        JavaScriptinterface page = bridge(center);
        // The two-argument form saves under this SDK's APP_ID; the account saved for appid 2002 is
        // left out, because getSdkUser lists only the current app's accounts.
        page.saveSdkUser("alice", "pw1");
        page.saveSdkUser("bob", "pw2", "2002");
        assertEquals("[{\"username\":\"alice\",\"password\":\"pw1\",\"appid\":\"" + APP_ID + "\"}]", page.getSdkUser());
        // a name inside a cached one, a password with a quote and a backslash
        page.saveSdkUser("ali", "p\"w\\3");
        // Parsing the list back shows that saving ali kept alice as a separate entry and that the
        // quote and backslash came back after JSON escaping.
        JSONArray users = new JSONArray(page.getSdkUser());
        Map<String, String> passwords = new HashMap<>();
        for (int i = 0; i < users.length(); i++) {
            passwords.put(users.getJSONObject(i).getString("username"), users.getJSONObject(i).getString("password"));
        }
        assertEquals(Map.of("alice", "pw1", "ali", "p\"w\\3"), passwords);
        // No userCache file is written under external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "yqsdk/userCache").exists());
        page.delSdkUser("alice");
        page.delSdkUser("ali");
        assertEquals("[]", page.getSdkUser());

        // getSdkData returns a base64 query string whose sign is the MD5 of auth1, 1, the mobile,
        // 1, the init time and the appkey, joined in that order.
        page.setSdkData("13800000000", "auth1");
        String plain = new String(Base64.getDecoder().decode(page.getSdkData()), "UTF-8");
        String time = SDKModel.getInstance().getSDKInfo().getTime();
        assertEquals("gameid=1&tgid=1&mobile=13800000000&time=" + time + "&sign="
                + MD5Utils.encode("auth1" + "1" + "13800000000" + "1" + time + server.getAppKey()), plain);

        // logout fires onUserLogout, clears the username and finishes the user center.
        page.logout();
        assertEquals("onUserLogout", events.last());
        assertNull(SY277Model.getInstance().getUsername());
        assertTrue(center.isFinishing());
    }

    @Test
    public void floatBallOpensUserCenterPassesOtherTouchesDocksAndHides() throws Exception {
        // is_trial 1 makes login add a second float view, for the trial page, beside the ball.
        server.put(Constant.INIT, "is_trial", 1);
        loginSdk("u1", "t1");
        List<Yq277FloatView> floats = new ArrayList<>();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof Yq277FloatView) floats.add((Yq277FloatView) decor.getChildAt(i));
        }
        assertEquals(2, floats.size());
        // After 600 ms of main-looper time, the ball's mRect ends at the view's full width, so it
        // sits against the right side.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofMillis(600));
        Yq277FloatView ball = floats.get(0);
        Rect rect = ReflectionHelpers.getField(ball, "mRect");
        assertEquals(ball.getWidth(), rect.right);
        // an icon smaller than the button and taller than wide is cut to its centred square
        ball.setBitmap(Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888));
        Bitmap icon = ReflectionHelpers.getField(ball, "mBitmap");
        // A 20x40 icon becomes 20x20, since the shorter side sets the square.
        assertEquals("20x20", icon.getWidth() + "x" + icon.getHeight());

        // A touch outside mRect returns false, so the event is not consumed by the ball.
        assertFalse(touch(ball, MotionEvent.ACTION_DOWN, 1, 1));
        int x = rect.centerX(), y = rect.centerY();
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        // A down and an up at the same point act as a click that opens the user center with type 0
        // and a buoy URL.
        touch(ball, MotionEvent.ACTION_UP, x, y);
        Intent center = started(game, H5WebActivity.class);
        assertEquals(0, center.getIntExtra("type", -9));
        String url = center.getStringExtra("url");
        assertTrue(url.startsWith(Constant.REQUEST_URL + "h5/buoy?data="));
        // data= is 5 characters and &access_token= is 14, so these substrings are the raw values;
        // they must decrypt to the user and pass the appkey sign check.
        String data = url.substring(url.indexOf("data=") + 5, url.indexOf("&access_token="));
        String token = url.substring(url.indexOf("&access_token=") + 14);
        Map<String, String> fields = PlatformServer.decrypt(data, token);
        assertEquals("u1", fields.get("username"));
        assertEquals("t1", fields.get("token"));
        assertTrue(PlatformServer.signOk(data, token, server.getAppKey()));

        // dragged to the left half it docks left, keeps the side, and sleeps half off the edge
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_MOVE, 30, y);
        touch(ball, MotionEvent.ACTION_UP, 30, y);
        assertEquals(0, rect.left);
        assertFalse(game.getSharedPreferences("yq277_float", 0).getBoolean("DRAG_VIEW_ALIGN_RIGHT", true));
        // Three seconds of looper time later, rect.left has gone below 0.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(rect.left < 0);

        Yq277FloatView trial = floats.get(1);
        Rect trialRect = ReflectionHelpers.getField(trial, "mRect");
        x = trialRect.centerX();
        y = trialRect.centerY();
        touch(trial, MotionEvent.ACTION_DOWN, x, y);
        touch(trial, MotionEvent.ACTION_UP, x, y);
        // The trial view opens ExitWebActivity on the trial page, not H5WebActivity.
        assertTrue(started(game, ExitWebActivity.class).getStringExtra("url").startsWith(Constant.REQUEST_URL + "h5/trial?data="));

        // closeFloatWindow, called from the user center's bridge, removes the ball from its parent
        // and makes isFloatShow report 0.
        bridge(openScreen(center)).closeFloatWindow();
        assertEquals(0, SY277SDK.getInstance().isFloatShow());
        assertNull(ball.getParent());
    }

    /**
     * Sends a single event at (x, y) with both its down time and event time set to now, and
     * returns whether the view consumed it.
     */
    private static boolean touch(Yq277FloatView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
