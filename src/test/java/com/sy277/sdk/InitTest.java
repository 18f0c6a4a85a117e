/*
 * Runs SY277SDK.init end to end against the PlatformServer from SdkTestBase. It checks the signed
 * parameters init posts and the onInit callbacks for bad arguments and bad answers. It also covers
 * the permission activity a process's first init starts, probing for the platform host, the
 * public-key encryption of payloads, and the update prompt that downloads and installs a newer
 * build. Tests set shared singletons such as SDKModel, SY277SDK and HostHelper fields,
 * Constant.REQUEST_URL and Yq277FloatView.isUseIconFileFloat directly before init, so a test that
 * relies on one of them sets it first.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.net.HostHelper;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.PermissionUtils;
import com.sy277.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class InitTest extends SdkTestBase {

    @Test
    public void initPostsSignedParamsReportsSuccessAndFetchesIcons() {
        // Cleared first, so the await below passes only once init has fetched the float icon and
        // set the flag again.
        Yq277FloatView.isUseIconFileFloat = false;
        initSdk();
        assertEquals("onInit true init success", events.last());
        assertTrue(SY277SDK.getInstance().checkInit());
        // the stand-in keeps only posts whose data decrypts and whose sign checks with the appkey
        Map<String, String> sent = server.getLastRequest(Constant.INIT);
        // Besides the caller's appid and key, init sends client_type 1, tgid 1, pf 277sy, the host
        // it posted to as domain, and a time stamp.
        assertEquals(APP_ID, sent.get("appid"));
        assertEquals(server.getAppKey(), sent.get("appkey"));
        assertEquals("1", sent.get("client_type"));
        assertEquals("1", sent.get("tgid"));
        assertEquals("277sy", sent.get("pf"));
        assertEquals(server.getHost(), sent.get("domain"));
        assertNotNull(sent.get("time"));
        await(() -> Yq277FloatView.isUseIconFileFloat);
        assertTrue(new File(game.getExternalCacheDir(), "float.png").length() > 0);
    }

    @Test
    public void initRejectsMissingParamsAndBadAnswers() {
        SDKModel.getInstance().clearSDKInfo();
        // A null activity and then an empty game id each give the same parameter error through
        // onInit, and neither reaches the server, so no INIT request is recorded.
        SY277SDK.getInstance().init(null, APP_ID, GAME_ID, "key");
        await(() -> events.has("onInit"));
        assertEquals("onInit false 参数错误：参数不能为null", events.last());
        events.clear();
        SY277SDK.getInstance().init(game, APP_ID, "", "key");
        await(() -> events.has("onInit"));
        assertEquals("onInit false 参数错误：参数不能为null", events.last());
        assertNull(server.getLastRequest(Constant.INIT));

        events.clear();
        // A well-formed error answer has its msg passed to onInit unchanged.
        server.setState(Constant.INIT, "error", "游戏不存在");
        initSdk();
        assertEquals("onInit false 游戏不存在", events.last());

        events.clear();
        // A body that is not JSON gives the SDK's general server-data error instead of any message
        // from the body.
        server.setRawAnswer(Constant.INIT, "<html>busy</html>");
        initSdk();
        assertEquals("onInit false 服务器数据异常", events.last());
    }

    private static final String[] NEEDED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Plays a new process's first init with the SDK's permissions denied; the SDK asks once per process. */
    private PermissionUtils.PermissionActivity initAsksForPermissions() {
        // Denying all three sends init through PermissionActivity; isPermissionReady is reset so
        // that an earlier init in the same JVM does not skip the ask.
        shadowOf(game.getApplication()).denyPermissions(NEEDED);
        ReflectionHelpers.setField(SY277SDK.getInstance(), "isPermissionReady", false);
        SDKModel.getInstance().clearSDKInfo();
        SY277SDK.getInstance().init(game, APP_ID, GAME_ID, server.getAppKey());
        // init starts the asking activity from the application, and it is then built from that
        // same intent so it gets whatever extras init put in.
        Intent ask = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup().get();
    }

    @Test
    public void missingPermissionsAreAskedAndInitGoesOnOnceGranted() {
        PermissionUtils.PermissionActivity asking = initAsksForPermissions();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        // All three NEEDED permissions are requested, since none is granted.
        assertEquals(3, asked.length);

        // Granting on the application before the result arrives makes later permission checks
        // agree with the reported grants; init then goes on, and the asking activity finishes.
        shadowOf(game.getApplication()).grantPermissions(NEEDED);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(() -> events.has("onInit true"));
        assertTrue(asking.isFinishing());
        assertTrue(SY277SDK.getInstance().checkInit());
    }

    @Test
    public void deniedPermissionsBringPromptThatOpensSettings() {
        PermissionUtils.PermissionActivity asking = initAsksForPermissions();
        PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied, denied, denied});
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        while (shadowOf(game.getApplication()).getNextStartedActivity() != null) {
            // what init started before the prompt
        }
        // Idling the main looper after the click runs any posted work before the next started
        // intent is read, and that intent must open this app's details page in settings.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void initGoesOnWithoutMetaDataOrWithAPackageListThatIsNoArray() {
        // The app's meta-data Bundle is removed for one init and put back in finally, so a failing
        // assert cannot leave metaData null for the rest of the test.
        ApplicationInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        Bundle metaData = info.metaData;
        info.metaData = null;
        try {
            initSdk();
            assertEquals("onInit true init success", events.last());
        } finally {
            info.metaData = metaData;
        }
        // An empty string where app_package_list is expected must not stop init either.
        server.put(Constant.INIT, "app_package_list", "");
        initSdk();
        assertEquals("onInit true init success", events.last());
    }

    @Test
    public void unreachablePlatformIsProbedAgainAndFailedPostsAnswer() throws Exception {
        // a new process whose first probe finds no platform host
        ReflectionHelpers.setStaticField(HostHelper.class, "isRequest", false);
        // With an empty REQUEST_URL and a busy answer to ok.txt, the probe finds no host: its
        // callback runs once and REQUEST_URL stays empty.
        Constant.REQUEST_URL = "";
        server.setRawAnswer("ok.txt", "busy");
        AtomicInteger probes = new AtomicInteger();
        new HostHelper().startTurn(probes::incrementAndGet);
        await(() -> probes.get() == 1);
        assertEquals("", Constant.REQUEST_URL);
        CompletableFuture<String> answer = new CompletableFuture<>();
        // With no host, a post still completes its callback, with null; the 20 second bound makes
        // the test fail rather than hang if no answer comes.
        OkHttpHelper.getInstance().doPost(Constant.INIT, new TreeMap<>(), answer::complete);
        assertNull(answer.get(20, TimeUnit.SECONDS));

        // Once the raw answer is cleared, ok.txt answers normally, so the next init probes again,
        // succeeds and stores the server's base URL.
        server.setRawAnswer("ok.txt", null);
        initSdk();
        assertEquals("onInit true init success", events.last());
        assertEquals(server.getBaseUrl(), Constant.REQUEST_URL);
    }

    @Test
    public void publicKeyEncryptionOpensWithPlatformKey() throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", APP_ID);
        Base64.Encoder b64 = Base64.getEncoder();
        // The encrypted params are base64 encoded once more, and the SDK's AES key is encrypted
        // with the public key from RSAEncrypt.pub and encoded twice; that is the data and
        // access-token form PlatformServer.decrypt opens.
        String data = b64.encodeToString(OkHttpHelper.getInstance().encryptData(params, server.getAppKey()).getBytes());
        byte[] key = OkHttpHelper.encryptByPublicKey(SY277SDK.getInstance().getAESKey().getBytes(), Base64.getDecoder().decode(RSAEncrypt.pub));
        assertEquals(APP_ID, PlatformServer.decrypt(data, b64.encodeToString(b64.encode(key))).get("appid"));
    }

    @Test
    public void newerVersionShowsUpdatePromptThatDownloadsAndInstalls() {
        // andsvscode 5 makes the server report a newer version, so a tips dialog shows after init
        // succeeds.
        server.put(Constant.INIT, "andsvscode", 5);
        initSdk();
        assertEquals("onInit true init success", events.last());
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(MResource.getResourceId(game, "id", "tvUpdate")).performClick();
        // Clicking tvUpdate replaces the tips with a progress dialog; the file lands in the
        // external cache under the name below and reaches the installer as a content uri with a
        // read grant.
        await(() -> ShadowDialog.getLatestDialog() != tips);
        Dialog progress = ShadowDialog.getLatestDialog();
        File apk = new File(game.getExternalCacheDir(), "SY277 SDKv1.0.apk");
        Intent install = awaitInstall(game, apk);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        TextView percent = progress.findViewById(MResource.getResourceId(game, "id", "tv_progress"));
        // The progress text reads 100% once the download is done.
        assertEquals("100%", percent.getText().toString());
        assertTrue(apk.length() > 0);
    }
}
