/*
 * Wraps the JDK's basic Base64 encoder: standard alphabet, with padding and no line breaks.
 */
package com.sy277.sdk.encrypt;

/**
 * 标准Base64编码（不换行）
 */
public class Base64 {

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
