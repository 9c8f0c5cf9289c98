/*
 * Turns base64 key text into key objects, encrypts bytes with a public key and decrypts them with
 * a private key, and moves byte results to and from base64 text. A round trip decodes the keys,
 * encrypts, encodes the cipher bytes as text, and on the other side decodes that text and decrypts
 * it. Each call builds its own Cipher, so no cipher state is shared between calls.
 */
package com.ralneria.coolplay.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding. Public keys are base64 X.509 (SubjectPublicKeyInfo) text, private
 * keys base64 PKCS#8 text.
 */
public class RSAUtil {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * 将base64编码的公钥字符串转换成PublicKey
     */
    public static PublicKey string2PublicKey(String pubStr) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(base642Byte(pubStr));
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(keySpec);
    }

    /**
     * 将base64编码的私钥字符串转换成PrivateKey
     */
    public static PrivateKey string2PrivateKey(String priStr) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(base642Byte(priStr));
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(keySpec);
    }

    /**
     * 公钥加密
     */
    public static byte[] publicEncrypt(byte[] content, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding uses 11 bytes, so a 2048-bit (256-byte) key takes at most 245 bytes
        // of content and always gives 256 bytes back; longer content makes doFinal throw.
        return cipher.doFinal(content);
    }

    /**
     * 私钥解密
     */
    public static byte[] privateDecrypt(byte[] content, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(content);
    }

    /**
     * 字节数组转base64编码
     */
    public static String byte2Base64(byte[] bytes) {
        // NO_WRAP keeps the text on one line, with no line break every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * base64编码转字节数组
     */
    public static byte[] base642Byte(String base64Key) {
        // Malformed base64 makes decode throw IllegalArgumentException, which also reaches callers
        // of both string2 methods.
        return Base64.decode(base64Key, Base64.DEFAULT);
    }
}
