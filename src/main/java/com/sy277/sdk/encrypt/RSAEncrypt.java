/*
 * Holds the platform RSA public key as Base64 X.509 text, the form RSAUtil.encryptByPublic takes.
 */
package com.sy277.sdk.encrypt;

/**
 * 平台RSA公钥（Base64 X.509），用于加密AES key
 */
public class RSAEncrypt {

    /**
     * The pieces join into one Base64 string with no line breaks, which the basic decoder in
     * RSAUtil needs.
     */
    public static final String pub =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy5q6GG8Ll2UdhBj/l2BU" +
            "zsfOIoWJYMDfACaQhHZRmY9+fCEkI/RKtyxiM6izCrQga8pLzHay254HucYCCSbX" +
            "xFkDergVK6/sP7V9VNbWvAnf+4QsZUOpxeFCsxi9Vxyw4KlOTVxlVQqarQ4iKFEI" +
            "lr1BEU+WE+VIo8oGp4Cwrc5pT63Al0TGrC2jws93Xi6O0NjH/5tV9dN/i+3GFxeu" +
            "JTc7VQdxoaRwr0IgrTQ894H61+UoFVY7ITWNS4wtjF+0CIBLeCnJlJLN2mFICG+j" +
            "HwZImYg0bteQ0FO/fmFn5VfQMmObllJDXlnRjeNtc9TwvOpKCM1iZqfDSh5E3Y1o" +
            "ZQIDAQAB";
}
