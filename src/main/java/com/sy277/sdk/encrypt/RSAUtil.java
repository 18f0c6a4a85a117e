/*
 * Encrypts a string with an RSA public key given as Base64 X.509 text and returns Base64
 * ciphertext.
 */
package com.sy277.sdk.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密
 */
public class RSAUtil {

    /**
     * @param data 明文
     * @param key  Base64 X.509 公钥
     * @return 密文的Base64文本
     */
    public static String encryptByPublic(String data, String key) throws Exception {
        byte[] keyBytes = java.util.Base64.getDecoder().decode(key);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11, e.g. 245 UTF-8 bytes
        // for a 2048-bit key; longer data makes doFinal throw.
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encodeBase64(encrypted), StandardCharsets.US_ASCII);
    }
}
