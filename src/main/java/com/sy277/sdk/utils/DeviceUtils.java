/*
 * Returns ANDROID_ID when the system provides one. Otherwise it returns a random UUID that is
 * created once and kept in private shared preferences.
 */
package com.sy277.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtils {

    private static final String SP_NAME = "yqsdk_device";
    private static final String KEY_UUID = "device_uuid";

    /**
     * 稳定的设备ID：ANDROID_ID，取不到时用一次生成并保存的UUID
     */
    public static synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SPUtils sp = new SPUtils(context, SP_NAME);
        String uuid = sp.getString(KEY_UUID);
        // A missing key reads back as the SPUtils default, so the first call creates and stores
        // the UUID. synchronized stops two threads from each creating a different one.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.putString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
