/*
 * Decides whether the device looks like an emulator from build properties and known emulator
 * files. readSysProperty reads seven Build fields, with null made empty, checks each file path for
 * existence and records everything in a sorted map. The verdict and map go to the callback on the
 * calling thread. The verdict is true as soon as any single listed check matches.
 */
package com.sy277.sdk.emulator;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Locale;
import java.util.TreeMap;

/**
 * 模拟器检测：读取设备属性，按常见特征判断
 */
public class EmulatorCheckUtil {

    // 模拟器(qemu)特有的文件
    private static final String[] QEMU_FILES = {
            "/dev/qemu_pipe",
            "/dev/socket/qemud",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    private static volatile EmulatorCheckUtil sInstance;

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        if (sInstance == null) {
            synchronized (EmulatorCheckUtil.class) {
                if (sInstance == null) {
                    sInstance = new EmulatorCheckUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 读取设备属性并判断，结果交给callback（在调用线程上）
     */
    public void readSysProperty(Context context, EmulatorMapCallback callback) {
        // value() turns null fields into empty strings so the string tests below cannot throw.
        String fingerprint = value(Build.FINGERPRINT);
        String model = value(Build.MODEL);
        String manufacturer = value(Build.MANUFACTURER);
        String brand = value(Build.BRAND);
        String device = value(Build.DEVICE);
        String product = value(Build.PRODUCT);
        String hardware = value(Build.HARDWARE);

        TreeMap<String, String> info = new TreeMap<>();
        info.put("fingerprint", fingerprint);
        info.put("model", model);
        info.put("manufacturer", manufacturer);
        info.put("brand", brand);
        info.put("device", device);
        info.put("product", product);
        info.put("hardware", hardware);

        // |= keeps the flag true once any file is found, while each path's own result still goes
        // into the map as true or false.
        boolean qemuFile = false;
        for (String path : QEMU_FILES) {
            boolean exists = new File(path).exists();
            info.put(path, String.valueOf(exists));
            qemuFile |= exists;
        }

        String lowerFingerprint = fingerprint.toLowerCase(Locale.US);
        // The fingerprint prefix and model tests are case-sensitive, while emulator and vbox are
        // matched on the lower-cased fingerprint; brand and device must both start with generic.
        // Example: hardware ranchu alone makes the result true.
        boolean isEmulator = fingerprint.startsWith("generic")
                || lowerFingerprint.contains("emulator")
                || lowerFingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || "goldfish".equals(hardware)
                || "ranchu".equals(hardware)
                || "vbox86".equals(hardware)
                || "sdk".equals(product)
                || "google_sdk".equals(product)
                || "sdk_x86".equals(product)
                || "vbox86p".equals(product)
                || qemuFile;

        // With a null callback the checks still run and the result is dropped.
        if (callback != null) {
            callback.onResult(isEmulator, info);
        }
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }
}
