/*
 * Runs the demo game end to end inside a JUnit test on Robolectric. main runs the Host test class
 * and exits with 0 on success and 1 otherwise. play starts a local PlatformServer, points the
 * SDK's host and resolver settings at this machine, grants permissions and builds the game
 * activity. It then pumps the main looper and answers each SDK web screen by calling that page's
 * JavaScript bridge directly, until the game finishes or 60 seconds pass.
 */
package com.sy277.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.JavaScriptinterface;
import com.sy277.sdk.utils.MResource;
import com.sy277.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs DemoGameActivity under Robolectric (the Android host here) against the platform stand-in
 * on 127.0.0.1, and plays the H5 pages' part through the page bridge as the pages would: login
 * ok, pay ok, exit ok.
 */
public class RunExample {

    public static void main(String[] args) {
        // Running the test through JUnitCore lets RobolectricTestRunner set up the Android
        // environment from a plain main.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when the test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void play() throws Exception {
            PlatformServer server = new PlatformServer().start();
            // the settings that point the SDK at this machine
            Constant.HTTPS_URLS = new String[0];
            // HTTPS_URLS was emptied just above, so this single HTTP host is the only domain the
            // probe can try.
            Constant.HTTP_URLS = new String[]{server.getHost()};
            Constant.DOH_RESOLVER = "http://127.0.0.1:1/dns-query";
            Constant.UDP_RESOLVERS = new String[]{"127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1"};
            System.out.println("[host] platform stand-in on " + server.getBaseUrl());
            // the player has granted the permissions the SDK asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE");

            // setup() takes the activity through create and resume, so init and the SDK resume
            // hook have run before the loop starts.
            DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
            // A hard 60-second limit ends the run if some step never completes.
            long end = System.currentTimeMillis() + 60000;
            while (!game.isFinishing() && System.currentTimeMillis() < end) {
                // Drains tasks posted to the main looper so posted callbacks run between checks.
                shadowOf(Looper.getMainLooper()).idle();
                // Each started activity is taken once from the shadow's queue; only intents with a
                // component and a url extra are treated as SDK web screens.
                Intent intent = shadowOf(game).getNextStartedActivity();
                if (intent != null && intent.getComponent() != null && intent.hasExtra("url")) {
                    playPage(intent);
                }
                // A short sleep gives background threads time to work before the next check.
                Thread.sleep(20);
            }
            System.out.println("[host] role data the platform received: " + server.getLastRequest(Constant.REFRESH_GAME_DATA));
            System.out.println("[host] game " + (game.isFinishing() ? "exited" : "still running"));
            server.stop();
        }

        /** Opens the SDK's web screen and answers as its H5 page would. */
        @SuppressWarnings("unchecked")
        private static void playPage(Intent intent) throws Exception {
            // The screen class comes from the intent, so whichever H5WebActivity subclass the SDK
            // started is built with that same intent.
            Class<? extends H5WebActivity> screenClass =
                    (Class<? extends H5WebActivity>) Class.forName(intent.getComponent().getClassName());
            H5WebActivity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
            // Finds the page WebView by resource name, then takes the object registered on it
            // under the JavaScript name sdkcall, the one the H5 page would call.
            WebView webView = screen.findViewById(MResource.getResourceId(screen, "id", "cy_wv_load_page"));
            JavaScriptinterface page = (JavaScriptinterface) shadowOf(webView).getJavascriptInterface("sdkcall");
            String url = intent.getStringExtra("url");
            // Urls longer than 90 characters are cut to 90 plus ... for the log.
            System.out.println("[page] " + (url.length() > 90 ? url.substring(0, 90) + "..." : url));
            // The type extra picks the reply: 2 sends a login result, 1 a pay result, -1 an exit
            // result, and anything else just returns to the game.
            switch (intent.getIntExtra("type", 0)) {
                case 2:
                    page.loginCallBack("{\"state\":\"ok\",\"msg\":\"ok\",\"data\":{\"username\":\"player1\",\"token\":\"tk-1\"}}");
                    break;
                case 1:
                    page.payCallBack("{\"state\":\"ok\",\"msg\":\"支付成功\"}");
                    // After reporting payment the page also returns to the game, as the page
                    // would.
                    page.goBackGame();
                    break;
                case -1:
                    page.exitCallback("{\"state\":\"ok\",\"msg\":\"ok\"}");
                    break;
                default:
                    page.goBackGame();
            }
        }
    }
}
