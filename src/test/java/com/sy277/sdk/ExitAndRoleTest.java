/*
 * Robolectric tests of three areas: exiting through the exit web screen, reporting role data with
 * validation, and the page bridge's navigation calls. The tests drive the H5 screen through its
 * JavaScriptinterface bridge and check started intents, recorded events and the requests server
 * received.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.HomeWebActivity;
import com.sy277.sdk.ui.JavaScriptinterface;

import org.junit.Test;

import java.util.Map;

public class ExitAndRoleTest extends SdkTestBase {

    @Test
    public void exitConfirmedClearsSdkWhileCancelKeepsIt() {
        // With the SDK info cleared, exit must start nothing.
        SDKModel.getInstance().clearSDKInfo();
        SY277SDK.getInstance().exit(game, 1);
        assertNull(shadowOf(game).getNextStartedActivity());

        initSdk();
        SY277SDK.getInstance().exit(game, 1);
        Intent intent = started(game, ExitWebActivity.class);
        assertEquals(-1, intent.getIntExtra("type", 0));
        assertEquals(1, intent.getIntExtra("orientation", 0));
        // The close page URL carries gameid and tgid from the initialised SDK, both "1" here.
        assertEquals(Constant.REQUEST_URL + "h5/close?gameid=1&tgid=1", intent.getStringExtra("url"));
        H5WebActivity screen = openScreen(intent);
        // A "cancel" state reports onExit(false) and finishes only the exit screen, so the SDK
        // stays initialised.
        bridge(screen).exitCallback("{\"state\":\"cancel\"}");
        assertEquals("onExit false cancel", events.last());
        assertTrue(screen.isFinishing());
        assertTrue(SY277SDK.getInstance().checkInit());

        SY277SDK.getInstance().exit(game, 0);
        H5WebActivity again = openScreen(started(game, ExitWebActivity.class));
        events.clear();
        // The back key on the exit screen must also count as a cancel.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("onExit false cancel", events.last());

        // Set here so the checks below can show that a confirmed exit resets this flag as well as
        // the SDK init state.
        Constant.IS_TOUTIAOSDK_INITED = true;
        bridge(again).exitCallback("{\"state\":\"ok\"}");
        assertEquals("onExit true exit", events.last());
        assertFalse(SY277SDK.getInstance().checkInit());
        assertFalse(Constant.IS_TOUTIAOSDK_INITED);
    }

    @Test
    public void roleReportPostsGoodDataAndStopsEachBadRule() {
        initSdk();
        // Each case breaks one rule of an otherwise valid role, and none of them may send a
        // request. The cases are: serverid 0, an empty server name, no role id or name, an empty
        // username, an empty token, level -1, or op 4.
        for (int rule = 0; rule < 7; rule++) {
            GameDataParams bad = role();
            switch (rule) {
                case 0: bad.setServerid(0); break;
                case 1: bad.setServerid(1); bad.setServername(""); break;
                case 2: bad.setRole_id(null); bad.setRole_name(""); break;
                case 3: bad.setUsername(""); break;
                case 4: bad.setToken(""); break;
                case 5: bad.setGame_level(-1); break;
                default: bad.setOp(4); break;
            }
            SY277SDK.getInstance().reFreshGameData(game, bad);
        }
        SY277SDK.getInstance().reFreshGameData(game, role());
        // Only the valid report may reach the server, and the null report after it must be
        // dropped, so exactly one request is recorded.
        await(() -> server.getLastRequest(Constant.REFRESH_GAME_DATA) != null);
        SY277SDK.getInstance().reFreshGameData(game, null);
        assertEquals(1, server.getRequests(Constant.REFRESH_GAME_DATA).size());
        Map<String, String> sent = server.getLastRequest(Constant.REFRESH_GAME_DATA);
        // The posted fields come from the role together with the SDK's game id and app id.
        assertEquals("1", sent.get("client_type"));
        assertEquals("1", sent.get("gameid"));
        assertEquals(APP_ID, sent.get("pid"));
        assertEquals("2", sent.get("serverid"));
        assertEquals("S2", sent.get("servername"));
        assertEquals("r1", sent.get("role_id"));
        assertEquals("hero", sent.get("role_name"));
        assertEquals("10", sent.get("game_level"));
        assertEquals("3", sent.get("op"));
        assertEquals("u1", sent.get("username"));
        assertEquals("t1", sent.get("token"));
    }

    @Test
    public void pageOpensLocalPagesAndBrowserAndGoesBackToGame() {
        // The user center and trial page are each called before and after init. The null check
        // shows that none of these four calls started an activity from game.
        SDKModel.getInstance().clearSDKInfo();
        SY277SDK.getInstance().goToUserCenter(game);
        SY277SDK.getInstance().goToTrialPage(game);
        initSdk();
        SY277SDK.getInstance().goToUserCenter(game);
        SY277SDK.getInstance().goToTrialPage(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        SY277SDK.getInstance().login(game);
        H5WebActivity screen = openScreen(started(game, H5WebActivity.class));
        JavaScriptinterface page = bridge(screen);
        // Mode 0 opens the local page in HomeWebActivity and keeps the current screen open.
        page.loadLocalUrl("http://sdk.localhost/h5/gift", 0);
        assertEquals("http://sdk.localhost/h5/gift", started(screen, HomeWebActivity.class).getStringExtra("url"));
        assertFalse(screen.isFinishing());
        page.openBrowser("http://sdk.localhost/news");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://sdk.localhost/news", browser.getDataString());
        // A non-http URL is started through the application context instead of the screen, so it
        // is read from the application's started activities.
        page.loadUrl("market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
        // Going back to the game finishes the web screen.
        page.goBackGame();
        assertTrue(screen.isFinishing());
    }

    /**
     * A role that passes every rule. Each bad case starts from it and changes only the fields
     * being tested.
     */
    private static GameDataParams role() {
        GameDataParams p = new GameDataParams();
        p.setUsername("u1");
        p.setToken("t1");
        p.setServerid(2);
        p.setServername("S2");
        p.setRole_id("r1");
        p.setRole_name("hero");
        p.setGame_level(10);
        p.setOp(3);
        return p;
    }
}
