/*
 * Symmetric encryption helpers whose keys move as base64 text with Android's NO_WRAP flag.
 * encryptAES and decryptAES each build a fresh Cipher per call, so they share no state between
 * calls or threads. Decrypting needs the same key bytes that encrypted the data.
 */
package com.ralneria.coolplay.utils;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key in "AES/ECB/PKCS5Padding". A key travels as base64 text: genKeyAES makes
 * one, loadKeyAES turns the text back into a SecretKey.
 */
public class AESUtil {

    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * 生成AES密钥，base64编码
     */
    public static String genKeyAES() throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM);
        // 128 bits gives 16 key bytes, which NO_WRAP base64 encodes as 24 characters with no line
        // break.
        keyGen.init(128);
        SecretKey key = keyGen.generateKey();
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * 将base64编码的AES密钥转换成SecretKey
     */
    public static SecretKey loadKeyAES(String base64Key) {
        byte[] bytes = Base64.decode(base64Key, Base64.NO_WRAP);
        // The decoded length decides the AES key size; Cipher.init rejects keys that are not 16,
        // 24 or 32 bytes.
        return new SecretKeySpec(bytes, KEY_ALGORITHM);
    }

    /**
     * 加密
     */
    public static byte[] encryptAES(byte[] source, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(source);
    }

    /**
     * 解密
     */
    public static byte[] decryptAES(byte[] source, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal throws when the padding check fails, as with a wrong key, or when the input
        // length is not a multiple of 16 bytes.
        return cipher.doFinal(source);
    }
}
