package com.sy277.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.JavaScriptinterface;
import com.sy277.sdk.utils.MResource;
import com.sy277.standin.PlatformServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the platform stand-in once, points the SDK's host and DNS settings at this machine and
 * gives each test a game activity and a callback that records what the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "1001";
    protected static final String GAME_ID = "1";
    /**
     * Shared by every test in the JVM: started once, then reset before each test.
     */
    protected static PlatformServer server;

    protected Activity game;
    protected final Events events = new Events();

    @Before
    public void startServer() throws Exception {
        // Only the first test starts the server. The Constant values set here are static and stay
        // for all later tests.
        if (server == null) {
            server = new PlatformServer().start();
            Constant.HTTPS_URLS = new String[0];
            Constant.HTTP_URLS = new String[]{server.getHost()};
            useLocalResolvers();
        }
        server.reset();
        // an earlier test's APK download leaves the singleton's dialog, which would make this
        // test's icon downloads count as that APK
        ReflectionHelpers.setField(SY277SDK.getInstance(), "downloadDialog", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted up front, so no test has to answer a permission prompt.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The SDK singleton outlives each test, so this test's Events replaces the previous test's
        // recorder.
        SY277SDK.getInstance().registerCallback(events);
    }

    /** Points OKDNS's resolvers at a closed local port, so lookups fall back to the hosts file. */
    protected static void useLocalResolvers() {
        Constant.DOH_RESOLVER = "http://127.0.0.1:1/dns-query";
        Constant.UDP_RESOLVERS = new String[]{"127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1"};
    }

    /**
     * Waits for the installer intent that from starts once the downloaded apk is there; other
     * starts are skipped (BaseSDK also takes an icon download that ends after an APK's for it).
     */
    protected static Intent awaitInstall(Activity from, File apk) {
        // A one-element array, because the lambda can't assign to a local variable.
        Intent[] install = new Intent[1];
        await(() -> {
            // Every polled start is consumed, including ones that don't match. A later started()
            // on the same activity won't see them.
            Intent next = shadowOf(from).getNextStartedActivity();
            // The apk must also exist, so an installer intent that arrives before the file is
            // written doesn't end the wait.
            if (next != null && "application/vnd.android.package-archive".equals(next.getType()) && apk.exists()) {
                install[0] = next;
            }
            return install[0] != null;
        });
        return install[0];
    }

    /** Inits the SDK on the game activity as a game does and waits for onInit. */
    protected void initSdk() {
        events.clear();
        SDKModel.getInstance().clearSDKInfo();
        SY277SDK.getInstance().init(game, APP_ID, GAME_ID, server.getAppKey());
        await(() -> events.has("onInit"));
    }

    /** Inits, opens the login screen as login(game) does and plays the page's ok answer. */
    protected void loginSdk(String username, String token) {
        initSdk();
        SY277SDK.getInstance().login(game);
        // username and token are pasted into the JSON unescaped, so a quote in either breaks the
        // page's answer.
        bridge(openScreen(started(game, H5WebActivity.class))).loginCallBack(
                "{\"state\":\"ok\",\"data\":{\"username\":\"" + username + "\",\"token\":\"" + token + "\"}}");
        await(() -> events.has("onLogin"));
    }

    /** The next activity that from started with the given class; other starts are skipped. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent intent;
        // Drains the queue up to the match. Skipped starts are lost to later calls.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    /** Creates the web screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static H5WebActivity openScreen(Intent intent) {
        try {
            Class<? extends H5WebActivity> cls = (Class<? extends H5WebActivity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The page bridge that the web screen hands its page. */
    protected static JavaScriptinterface bridge(Activity screen) {
        // Null when the screen registered nothing under "sdkcall".
        return (JavaScriptinterface) shadowOf(webView(screen)).getJavascriptInterface("sdkcall");
    }

    protected static WebView webView(Activity screen) {
        return screen.findViewById(MResource.getResourceId(screen, "id", "cy_wv_load_page"));
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Wall-clock limit of 20 s. Each round idles the main looper, then sleeps 10 ms so server
        // and download threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SDK's callbacks, as text such as "onInit true init success". */
    protected static class Events implements SY277Callback {
        /**
         * Synchronized because the SDK may report from background threads while the test thread
         * polls.
         */
        private final List<String> list = new ArrayList<>();

        private synchronized void add(String event) {
            list.add(event);
        }

        public synchronized boolean has(String prefix) {
            // Prefix match, so "onInit" matches both a successful and a failed init.
            for (String e : list) if (e.startsWith(prefix)) return true;
            return false;
        }

        public synchronized String last() {
            // Null when nothing has been recorded.
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }

        public synchronized void clear() {
            list.clear();
        }

        @Override
        public void onInit(boolean success, String msg) {
            add("onInit " + success + " " + msg);
        }

        @Override
        public void onLogin(boolean success, String username, String token, String msg) {
            add("onLogin " + success + " " + username + " " + token + " " + msg);
        }

        @Override
        public void onPay(boolean success, String msg) {
            add("onPay " + success + " " + msg);
        }

        @Override
        public void onExit(boolean success, String msg) {
            add("onExit " + success + " " + msg);
        }

        @Override
        public void onUserLogout() {
            add("onUserLogout");
        }
    }
}
