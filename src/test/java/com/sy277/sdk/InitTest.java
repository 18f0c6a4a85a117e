package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.encrypt.MD5Utils;

import org.junit.Test;

import java.util.Map;

public class InitTest extends SdkTestBase {

    @Test
    public void initPostsSignedParamsAndReportsSuccess() {
        initSdk();
        assertEquals("onInit true init success", events.last());
        Map<String, String> sent = server.getLastRequest(Constant.INIT);
        assertEquals(APP_ID, sent.get("appid"));
        assertEquals(server.getAppKey(), sent.get("appkey"));
        assertEquals("1", sent.get("client_type"));
        assertEquals(server.getHost(), sent.get("domain"));
        assertTrue(sent.containsKey("tgid") && sent.containsKey("pf") && sent.containsKey("time"));
    }
}
