/*
 * Five callbacks that the game registers to get init, login, pay and exit results and to hear of a
 * logout.
 */
package com.sy277.sdk.callback;

/**
 * 游戏注册的回调
 */
public interface SY277Callback {
    void onInit(boolean success, String msg);

    void onLogin(boolean success, String username, String token, String msg);

    void onPay(boolean success, String msg);

    void onExit(boolean success, String msg);

    void onUserLogout();
}
