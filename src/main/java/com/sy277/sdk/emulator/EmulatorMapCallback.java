/*
 * Receives the emulator verdict with the map of properties and file checks it came from.
 */
package com.sy277.sdk.emulator;

import java.util.TreeMap;

/**
 * 模拟器检测结果：是否模拟器，以及读到的设备属性
 */
public interface EmulatorMapCallback {
    void onResult(boolean isEmulator, TreeMap<String, String> emulatorInfo);
}
