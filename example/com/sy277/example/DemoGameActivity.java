/*
 * Drives the whole SDK flow as a game would. onCreate registers both callback sets and then calls
 * init, and each later step starts from the previous callback: a successful init starts login, a
 * successful login stores the name and token, reports the role and starts a payment, any pay
 * result requests exit, and a successful exit finishes the activity. Every callback is printed
 * with a [game] prefix, which is what the host run shows.
 */
package com.sy277.example;

import android.app.Activity;
import android.os.Bundle;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277GameTimeCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.PayParams;

/**
 * A demo game: what a game writes to use the SDK. It inits, logs in, reports its role, pays and
 * exits, one step after the other's callback, and prints each callback.
 */
public class DemoGameActivity extends Activity {
    /**
     * Ids and key handed to init; SY277SDK.init also stores the key as the signing key.
     */
    public static final String APP_ID = "1001";
    public static final String GAME_ID = "1";
    public static final String APP_KEY = "test_appkey";

    /**
     * Set only by a successful onLogin; reportRole and pay copy them into their requests, so both
     * must run after login.
     */
    private String username;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SY277SDK sdk = SY277SDK.getInstance();
        sdk.setDebug(false);
        sdk.registerCallback(new SY277Callback() {
            @Override
            public void onInit(boolean success, String msg) {
                print("onInit(" + success + ", " + msg + ")");
                // A failed init ends the flow here, since login starts only on success.
                if (success) SY277SDK.getInstance().login(DemoGameActivity.this);
            }

            @Override
            public void onLogin(boolean success, String name, String loginToken, String msg) {
                print("onLogin(" + success + ", " + name + ", " + loginToken + ", " + msg + ")");
                if (!success) return;
                username = name;
                token = loginToken;
                reportRole();
                pay();
            }

            @Override
            public void onPay(boolean success, String msg) {
                print("onPay(" + success + ", " + msg + ")");
                // Exit is requested on both a failed and a successful payment, so the demo ends
                // after one pay attempt.
                SY277SDK.getInstance().exit(DemoGameActivity.this, 1);
            }

            @Override
            public void onExit(boolean success, String msg) {
                print("onExit(" + success + ", " + msg + ")");
                // Only a successful exit finishes the activity; the host loop watches isFinishing
                // to stop.
                if (success) finish();
            }

            @Override
            public void onUserLogout() {
                print("onUserLogout()");
            }
        });
        sdk.registerGameTimeCallback(new SY277GameTimeCallback() {
            @Override
            public void onUserIdCardType(int type) {
                print("onUserIdCardType(" + type + ")");
            }

            @Override
            public void onSend(boolean success) {
                print("onSend(" + success + ")");
            }

            @Override
            public void onTimeUpdate(int onlineTime) {
                print("onTimeUpdate(" + onlineTime + ")");
            }
        });
        // Called last so both callbacks are registered before init can report anything.
        sdk.init(this, APP_ID, GAME_ID, APP_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SY277SDK.getInstance().resume(this);
    }

    private void reportRole() {
        GameDataParams role = new GameDataParams();
        role.setUsername(username);
        role.setToken(token);
        role.setServerid(2);
        role.setServername("双线2服");
        role.setRole_id("10086");
        role.setRole_name("剑客");
        role.setGame_level(12);
        role.setOp(1);
        SY277SDK.getInstance().reFreshGameData(this, role);
    }

    private void pay() {
        PayParams order = new PayParams();
        order.setUsername(username);
        order.setToken(token);
        // Amount is a float in yuan, so 6 is stored as 6.0.
        order.setAmount(6);
        order.setServername("双线2服");
        order.setRole_id("10086");
        order.setRole_name("剑客");
        order.setProduct_name("60钻石");
        // Prefix plus the current millisecond count gives each run its own trade number.
        order.setOut_trade_no("order-" + System.currentTimeMillis());
        SY277SDK.getInstance().pay(this, order);
    }

    private static void print(String line) {
        System.out.println("[game] " + line);
    }
}
