package com.sy277.sdk.core;

/**
 * 防沉迷时间回调，游戏通过 registerGameTimeCallback 传入
 */
public interface SY277GameTimeCallback {
    //实名状态 is_check_idcard
    void onUserIdCardType(int type);

    //在线时长上报结果
    void onSend(boolean success);

    //在线时长（秒），5s一次
    void onTimeUpdate(int onlineTime);
}
