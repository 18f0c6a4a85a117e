package com.sy277.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.expand.ExpandableLayoutItem;
import com.sy277.sdk.utils.MResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

public class WebScreenTest extends SdkTestBase {

    /**
     * Needs initSdk first; takes the H5WebActivity start out of the game's started intents,
     * skipping others, and builds that screen.
     */
    private H5WebActivity loginScreen() {
        SY277SDK.getInstance().login(game);
        return openScreen(started(game, H5WebActivity.class));
    }

    private static View view(Activity a, String id) {
        return a.findViewById(MResource.getResourceId(a, "id", id));
    }

    /**
     * True only when Robolectric recorded the image's drawable as created from exactly the named
     * drawable resource, so a drawable set some other way fails the check.
     */
    private static boolean shows(ImageView v, String drawable) {
        return shadowOf(v.getDrawable()).getCreatedFromResId() == MResource.getResourceId(v.getContext(), "drawable", drawable);
    }

    @Test
    public void questionButtonTogglesHelpListAndTapOpensOneRow() {
        initSdk();
        // The test runs with no callback registered; finally registers events again because the
        // SDK singleton keeps whatever was last registered.
        SY277SDK.getInstance().registerCallback(null);
        try {
            H5WebActivity screen = loginScreen();
            ImageView question = (ImageView) view(screen, "id_iv_question");
            ListView list = (ListView) view(screen, "layout_listview");
            question.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, list.getVisibility());
            assertTrue(shows(question, "yqsdk_gray_close"));
            // The help list is expected to hold five rows once shown.
            assertEquals(5, list.getChildCount());
            // At most one row is open: opening row 3 closes row 1, and tapping the open row 3
            // again leaves none open.
            tapRow(list, 1);
            assertOpenRow(list, 1);
            tapRow(list, 3);
            assertOpenRow(list, 3);
            tapRow(list, 3);
            assertOpenRow(list, -1);
            // a row the user closed stays closed while the list scrolls
            AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            scroll.onScroll(list, 0, list.getChildCount(), list.getChildCount());
            assertOpenRow(list, -1);
            // An item built on its own and shown directly must show its content, apart from any
            // list.
            ExpandableLayoutItem built = new ExpandableLayoutItem(screen);
            built.show();
            assertEquals(View.VISIBLE, built.getContentLayout().getVisibility());
            question.performClick();
            assertEquals(View.GONE, list.getVisibility());
            assertTrue(shows(question, "yqsdk_question"));
        } finally {
            SY277SDK.getInstance().registerCallback(events);
        }
    }

    private static void tapRow(ListView list, int row) {
        // Position and id are both the row index; the looper then advances 300 ms so work the tap
        // posts with a delay has run before the rows are checked.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * open is the one row expected expanded with an up arrow; -1 means every row must be collapsed
     * with a down arrow.
     */
    private static void assertOpenRow(ListView list, int open) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View content = view(list, "view_expandable_contentLayout", i);
            assertEquals("row " + i, i == open ? View.VISIBLE : View.GONE, content.getVisibility());
            assertTrue("arrow " + i, shows((ImageView) view(list, "iv_arrow", i), i == open ? "yqsdk_sdk_up" : "yqsdk_sdk_down"));
        }
    }

    private static View view(ListView list, String id, int row) {
        return list.getChildAt(row).findViewById(MResource.getResourceId(list.getContext(), "id", id));
    }

    @Test
    public void screenShotSavesPngOfScreenInScreenshotsDir() throws Exception {
        initSdk();
        H5WebActivity screen = loginScreen();
        bridge(screen).screenShot();
        // Exactly one png is expected, so the screenshots directory must hold no other png at this
        // point.
        File[] files = CacheManager.getInstance().getScreenshotsDir().listFiles((d, name) -> name.endsWith(".png"));
        assertEquals(1, files.length);
        assertEquals("\u0089PNG", new String(Files.readAllBytes(files[0].toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        BufferedImage png = ImageIO.read(files[0]);
        View decor = screen.getWindow().getDecorView();
        // Sizes are compared as "WxH" text so a failure shows both width and height.
        assertEquals(decor.getWidth() + "x" + decor.getHeight(), png.getWidth() + "x" + png.getHeight());
    }

    @Test
    public void openAppWithoutAppShowsNoAppDialogWhoseDownloadFetchesAppUrl() throws Exception {
        byte[] apk = "openapp apk".getBytes();
        server.setFile("openapp.apk", apk);
        server.put(Constant.INIT, "app_url", server.getBaseUrl() + "files/openapp.apk");
        try {
            initSdk();
            bridge(loginScreen()).openApp("{\"page\":1}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(MResource.getResourceId(game, "id", "btnDownload")).performClick();
            assertFalse(dialog.isShowing());
            // The test expects the download under this name in the game's external cache dir.
            File downloaded = new File(game.getExternalCacheDir(), "Example App.apk");
            awaitInstall(game, downloaded);
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        } finally {
            server.put(Constant.INIT, "app_url", server.getBaseUrl() + "files/app.apk");
        }
    }

    @Test
    public void openAppWithAppInstalledOpensItWithJson() {
        // Registers a fake installed package with a launcher activity so a launch intent for
        // com.example.app resolves to com.example.app.Main.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.app";
        shadowOf(game.getPackageManager()).installPackage(app);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.packageName;
        launcher.activityInfo.name = "com.example.app.Main";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), launcher);
        initSdk();
        H5WebActivity screen = loginScreen();
        bridge(screen).openApp("{\"page\":1}");
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.example.app/com.example.app.Main", opened.getComponent().flattenToString());
        // The page's JSON must reach the opened app unchanged as the "json" extra.
        assertEquals("{\"page\":1}", opened.getStringExtra("json"));

        bridge(screen).jumpOtherApp(app.packageName, "com.example.app.Main");
        assertEquals("com.example.app/com.example.app.Main", shadowOf(screen).getNextStartedActivity().getComponent().flattenToString());
        // A jump to the game's own package and this screen's class must start nothing.
        bridge(screen).jumpOtherApp(game.getPackageName(), H5WebActivity.class.getName());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void secondScreenKeepsWorkingWhenFirstIsClosed() {
        initSdk();
        SY277SDK.getInstance().login(game);
        Intent intent = started(game, H5WebActivity.class);
        // Two screens are built from the same intent; the first is destroyed while the second is
        // paused, and after resuming, the static H5WebActivity.activity must be the second.
        ActivityController<H5WebActivity> first = Robolectric.buildActivity(H5WebActivity.class, intent).setup();
        ActivityController<H5WebActivity> second = Robolectric.buildActivity(H5WebActivity.class, intent).setup();
        second.pause();
        first.pause().stop().destroy();
        second.resume();
        assertSame(second.get(), H5WebActivity.activity);
        // a newer screen closed over it
        second.pause();
        // A third screen is created and destroyed over the paused second; the test passes when the
        // second then resumes without throwing.
        Robolectric.buildActivity(H5WebActivity.class, intent).setup().pause().stop().destroy();
        second.resume();
    }

    @Test
    public void screenRulesForQuestionButtonTitleBarsAndClose() {
        try {
            initSdk();
            H5WebActivity login = loginScreen();
            assertTrue(shows((ImageView) view(login, "id_iv_question"), "yqsdk_question"));
            // Closing the login screen finishes it with result code 201.
            view(login, "ll_close_page").performClick();
            assertTrue(login.isFinishing());
            assertEquals(201, shadowOf(login).getResultCode());

            PayParams p = new PayParams();
            p.setUsername("u1"); p.setToken("t1"); p.setServername("s1");
            p.setRole_id("r1"); p.setRole_name("n1"); p.setProduct_name("gold"); p.setOut_trade_no("o1");
            SY277SDK.getInstance().pay(game, p);
            // The pay screen shows the gray close image where the login screen shows the question
            // image.
            H5WebActivity pay = openScreen(started(game, H5WebActivity.class));
            assertTrue(shows((ImageView) view(pay, "id_iv_question"), "yqsdk_gray_close"));

            // With is_show_help 0 after a fresh init, the question button is gone while fl_title_2
            // stays visible.
            server.put(Constant.INIT, "is_show_help", "0");
            events.clear();
            initSdk();
            H5WebActivity noHelp = loginScreen();
            assertEquals(View.GONE, view(noHelp, "id_iv_question").getVisibility());
            assertEquals(View.VISIBLE, view(noHelp, "fl_title_2").getVisibility());

            server.put(Constant.INIT, "is_show_help", "1");
            // With is_show_banner 0, the question button shows but both title bars are gone.
            server.put(Constant.INIT, "is_show_banner", "0");
            events.clear();
            initSdk();
            H5WebActivity noBanner = loginScreen();
            assertEquals(View.VISIBLE, view(noBanner, "id_iv_question").getVisibility());
            assertEquals(View.GONE, view(noBanner, "fl_title_1").getVisibility());
            assertEquals(View.GONE, view(noBanner, "fl_title_2").getVisibility());
        } finally {
            server.put(Constant.INIT, "is_show_help", "1");
            server.put(Constant.INIT, "is_show_banner", "1");
        }
    }

    @Test
    public void emulatorVerdictReachesLoginUrlAndBridge() {
        String hardware = Build.HARDWARE;
        // Build.HARDWARE is static final, so reflection sets it; the emulator verdict is checked
        // after init, so the test polls until SDKModel reports it.
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "goldfish");
        try {
            initSdk();
            await(() -> SDKModel.getInstance().isEmulator());
            SY277SDK.getInstance().login(game);
            Intent intent = started(game, H5WebActivity.class);
            // The verdict reaches the page both as a trailing isEmulator=1 query parameter and as
            // 1 from the bridge.
            assertTrue(intent.getStringExtra("url").endsWith("&isEmulator=1"));
            assertEquals(1, bridge(openScreen(intent)).isEmulator());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "HARDWARE", hardware);
            // SDKModel is a singleton, so the flag is cleared as well as HARDWARE restored, or
            // later logins would still carry isEmulator=1.
            SDKModel.getInstance().setEmulator(false);
        }
    }
}
