/*
 * Robolectric tests of the anti-addiction flow: login, the certification and time-limit dialogs,
 * and online-time reporting. Each test sets fields of the stubbed certification response on
 * server, logs in, then uses await to poll until callbacks or dialogs appear. The gameTime
 * callback records each event as a string in times. ticks drives the SDK's timer task by
 * reflection, so time limits and reports happen without real waiting.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277GameTimeCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.MResource;
import com.sy277.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AntiAddictionTest extends SdkTestBase {
    /**
     * Entries look like "type 0", "send true" or "time N", one per callback.
     */
    private final List<String> times = new ArrayList<>();
    private final SY277GameTimeCallback gameTime = new SY277GameTimeCallback() {
        public synchronized void onUserIdCardType(int type) { times.add("type " + type); }
        public synchronized void onSend(boolean success) { times.add("send " + success); }
        public synchronized void onTimeUpdate(int onlineTime) { times.add("time " + onlineTime); }
    };

    /**
     * Uses the test instance's lock, the same one the read in playTimeIsReportedEvery120Seconds
     * takes.
     */
    private synchronized boolean timesHave(String entry) {
        return times.contains(entry);
    }

    @Test
    public void unverifiedUserPastMaxTimeMustVerifyAndVerifiedDismisses() throws Exception {
        SY277SDK.getInstance().registerGameTimeCallback(gameTime);
        // The test then waits for "type 0", so registering null must leave the earlier callback in
        // place.
        SY277SDK.getInstance().registerGameTimeCallback(null);
        // With max_time 0 the user is already past the limit, so the certification dialog is
        // expected right after login.
        server.put(Constant.GET_USER_CERTIFICATION, "max_time", 0);
        loginSdk("u1", "t1");
        await(() -> timesHave("type 0") && dialogWith("yqTvCertification") != null);
        Dialog dialog = dialogWith("yqTvCertification");
        TextView content = dialog.findViewById(id("yqTvContent"));
        String text = content.getText().toString();
        Spanned spanned = (Spanned) content.getText();
        ForegroundColorSpan[] red = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The red span must begin just after the first full stop: in "AB。CD" the index of "。" is
        // 2, so the span starts at 3.
        assertEquals(text.indexOf("。") + 1, spanned.getSpanStart(red[0]));

        dialog.findViewById(id("yqTvCertification")).performClick();
        // The certification button must open the web screen with encrypted data and a token in its
        // URL.
        String url = started(game, H5WebActivity.class).getStringExtra("url");
        assertTrue(url.startsWith(Constant.REQUEST_URL + Constant.CERTIFICATION_PAGE + "?data="));
        // "data=" is 5 characters and "&access_token=" is 14, so these offsets cut out the
        // encrypted payload and the token that decrypt needs.
        Map<String, String> fields = PlatformServer.decrypt(url.substring(url.indexOf("data=") + 5, url.indexOf("&access_token=")),
                url.substring(url.indexOf("&access_token=") + 14));
        assertEquals("u1", fields.get("username"));
        assertEquals(GAME_ID, fields.get("gameid"));

        // The response now reports type 2, and resume makes the SDK fetch certification again;
        // after that the dialog must close.
        server.put(Constant.GET_USER_CERTIFICATION, "is_check_idcard", 2);
        SY277SDK.getInstance().resume(game);
        await(() -> timesHave("type 2") && !dialog.isShowing());
    }

    @Test
    public void idCardTypeOneGetsExitOnlyDialog() {
        // Type 1 with no play time left must show a dialog that has an exit button but no
        // certification button.
        server.put(Constant.GET_USER_CERTIFICATION, "max_time", 0);
        server.put(Constant.GET_USER_CERTIFICATION, "is_check_idcard", 1);
        loginSdk("u1", "t1");
        await(() -> dialogWith("yqTvExit") != null);
        Dialog dialog = dialogWith("yqTvExit");
        assertNull(dialog.findViewById(id("yqTvCertification")));
        dialog.dismiss();
        // verified again, so the running timer shows nothing in later tests
        SDKModel.getInstance().idCardType = 2;
    }

    @Test
    public void timeLimitDialogShowsInsideTheHoursAndGoesOutside() {
        // The hour is taken in Asia/Shanghai, and the window "hour-(hour+1)" is built around it.
        // At 23 the % 24 turns it into "23-0".
        int hour = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")).get(Calendar.HOUR_OF_DAY);
        server.put(Constant.GET_USER_CERTIFICATION, "open_time_limit", 1);
        server.put(Constant.GET_USER_CERTIFICATION, "between_time", hour + "-" + (hour + 1) % 24);
        loginSdk("u1", "t1");
        await(() -> dialogWith("yqTvExit") != null);
        Dialog limit = dialogWith("yqTvExit");
        TextView content = limit.findViewById(id("yqTvContent"));
        assertTrue(content.getText().toString().startsWith("根据规定"));

        // Swapping the ends, for example "11-10" at 10, puts the current hour outside the window.
        // Waiting on startTime confirms the new response was parsed before ticking starts.
        server.put(Constant.GET_USER_CERTIFICATION, "between_time", (hour + 1) + "-" + hour);
        SY277SDK.getInstance().getUserCertification();
        await(() -> SDKModel.getInstance().startTime == hour + 1);
        // 24 runs of the 5-second task make 120 seconds, after which the limit dialog must have
        // closed.
        ticks(24);
        await(() -> !limit.isShowing());
    }

    @Test
    public void playTimeIsReportedEvery120Seconds() {
        SY277SDK.getInstance().registerGameTimeCallback(gameTime);
        loginSdk("u1", "t1");
        await(() -> timesHave("type 0"));
        // Taken after login, so the later report can be shown to have grown beyond it.
        int before = SDKModel.getInstance().onlineTime;
        ticks(24);
        await(() -> timesHave("send true"));
        Map<String, String> sent = server.getLastRequest(Constant.UPDATE_USER_GAME_ONLINE);
        // The report must carry more online time than before the ticks, and it must carry the
        // login token.
        assertTrue(Integer.parseInt(sent.get("online_duration")) > before);
        assertEquals("t1", sent.get("token"));
        synchronized (this) {
            assertTrue(times.toString(), times.toString().contains("time "));
        }

        // A failing update response must make the next report end in onSend(false).
        server.setState(Constant.UPDATE_USER_GAME_ONLINE, "error", "token过期");
        ticks(24);
        await(() -> timesHave("send false"));
    }

    /** Runs the anti-addiction timer's 5-second task as its Timer would. */
    private static void ticks(int count) {
        // Reading the private task field and calling run on this thread makes each tick
        // synchronous and repeatable.
        Runnable task = ReflectionHelpers.getField(SY277SDK.getInstance(), "task");
        for (int i = 0; i < count; i++) task.run();
    }

    private Dialog dialogWith(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only while it is showing and contains the named
        // view. Otherwise the result is null, so await keeps polling.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id(idName)) != null ? dialog : null;
    }

    private int id(String name) {
        // Resolves view ids by name through MResource against game.
        return MResource.getResourceId(game, "id", name);
    }
}
