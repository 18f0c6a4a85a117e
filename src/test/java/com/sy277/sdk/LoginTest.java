package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SY277Model;
import com.sy277.sdk.ui.H5WebActivity;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginOpensPageAndPageAnswerLogsIn() {
        initSdk();
        SY277SDK.getInstance().login(game);
        android.content.Intent intent = started(game, H5WebActivity.class);
        assertEquals(2, intent.getIntExtra("type", -9));
        assertEquals(Constant.REQUEST_URL + "h5/login?gameid=1&isEmulator=0", intent.getStringExtra("url"));
        H5WebActivity screen = openScreen(intent);
        assertEquals(intent.getStringExtra("url"), shadowOf(webView(screen)).getLastLoadedUrl());

        bridge(screen).loginCallBack("{\"state\":\"ok\",\"data\":{\"username\":\"u1\",\"token\":\"t1\"}}");
        await(() -> events.has("onLogin"));
        assertEquals("onLogin true u1 t1 login success", events.last());
        assertEquals("u1", SDKModel.getInstance().getUserInfo().getUsername());
        assertEquals("t1", SY277Model.getInstance().getToken());
        assertTrue(screen.isFinishing());
        assertEquals(36866, shadowOf(screen).getResultCode());
        assertEquals(1, SY277SDK.getInstance().isFloatShow());
        await(() -> server.getLastRequest(Constant.GET_USER_CERTIFICATION) != null);
        assertNotNull(server.getLastRequest(Constant.GET_USER_CERTIFICATION).get("token"));
    }
}
