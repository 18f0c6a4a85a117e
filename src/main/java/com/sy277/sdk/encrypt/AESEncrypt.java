/*
 * Encrypts text with AES under the SDK's AES key and returns Base64 text. encrypt asks SY277SDK
 * for the key on every call, so a key is created on first use if none is stored; its 16 characters
 * give 16 UTF-8 bytes, which is AES-128.
 */
package com.sy277.sdk.encrypt;

import com.sy277.sdk.core.SY277SDK;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密，key 为 SDK 的 AES key（16位）
 */
public class AESEncrypt {

    private static volatile AESEncrypt instance;

    private AESEncrypt() {
    }

    public static AESEncrypt getInstance() {
        if (instance == null) {
            synchronized (AESEncrypt.class) {
                if (instance == null)
                    instance = new AESEncrypt();
            }
        }
        return instance;
    }

    // AES/ECB/PKCS5Padding，返回密文的Base64文本
    public String encrypt(String text) throws Exception {
        String key = SY277SDK.getInstance().getAESKey();
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // PKCS5 padding rounds up to whole 16-byte blocks, e.g. 20 bytes of text become 32 bytes,
        // then 44 Base64 characters.
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return encodeBytes(encrypted);
    }

    // 字节的Base64文本（交给页面）
    public static String encodeBytes(byte[] data) {
        // Base64 output is ASCII only, so US_ASCII maps it one byte per character.
        return new String(Base64.encodeBase64(data), StandardCharsets.US_ASCII);
    }
}
