/*
 * Builds and opens hybrid RSA/AES envelopes. The plaintext is AES-encrypted with a key string,
 * that same key string is RSA-encrypted with a public key, and both go Base64-encoded into JSON
 * under ak (key) and ct (ciphertext). serverDecrypt opens the envelope with the private key, while
 * appDecrypt handles a bare Base64 AES ciphertext using a key the caller already holds. Key
 * parsing, Base64 and cipher calls are left to RSAUtil and AESUtil.
 */
package com.ralneria.coolplay.utils;

import com.alibaba.fastjson.JSONObject;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

public class HttpEncryptUtil {
    /**
     * RSA公钥
     */
    public static String PUBLIC_KEY = System.getProperty("coolplay.rsa.publicKey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDz/LxmKjsBzj0D4tzp0lBaqWl6MJP1h8/1/Ev7iENzEdZHQuu2gMx7NrlESSxfT6BSLsWkiYEbzi6k7E1iPFaJjTTwJ3T9t7LMwpWVi0flrJmNN+j3tG4fK2GRQecvWbjY2DfHaUu39YVLmi76OLIdwDYQz1bOc7V8r5XBjw/lsQIDAQAB");

    /**
     * RSA加密，加密通信双方发送Http请求的数据，requestData进行AES加密，返回json字符串
     *
     * @param requestData  需要加密的数据
     * @param rsa_publicKey    RSA公钥
     * @param key          有客户端生成AES私钥，使用base64加密
     * @return 含有ak和ct字段的json字符串
     * @throws Exception
     */
    public static String appEncrypt(String requestData, String rsa_publicKey,String key) throws Exception {
        PublicKey publicKey = RSAUtil.string2PublicKey(rsa_publicKey);
        // The key is RSA-encrypted as the raw bytes of its string, and that same string goes to
        // AESUtil.loadKeyAES. The receiver must therefore rebuild the AES key from the decrypted
        // string, and getBytes uses the platform default charset on both sides.
        byte[] keyBytes = key.getBytes();
        SecretKey secretKey = AESUtil.loadKeyAES(key);
        byte[] encryptedKey = RSAUtil.publicEncrypt(keyBytes, publicKey);
        byte[] encryptedData = AESUtil.encryptAES(requestData.getBytes(),secretKey);
        JSONObject json = new JSONObject();
        json.put("ak", RSAUtil.byte2Base64(encryptedKey));
        json.put("ct", RSAUtil.byte2Base64(encryptedData));
        return  json.toJSONString();

    }

    /**
     * RSA加密key，返回加密结果的base64字符串
     *
     * @param rsa_publicKey  RSA公钥
     * @param key          有客户端生成AES私钥，使用base64加密
     * @return 加密后的base64字符串
     * @throws Exception
     */
    public static String appEncrypt(String key,String rsa_publicKey) throws Exception {
        PublicKey publicKey = RSAUtil.string2PublicKey(rsa_publicKey);
        // Performs only the RSA step and returns the Base64 of the encrypted key bytes, for cases
        // where the ciphertext travels separately.
        return RSAUtil.byte2Base64(RSAUtil.publicEncrypt(key.getBytes(), publicKey));
    }


    /**
     * AES解密，解密通信双方发送Http请求的数据
     *
     * @param responseData  需要解密又base64加密的数据
     * @param key           AES私钥，使用base64加密
     * @return 解密后的字符串
     * @throws Exception
     */
    public static String appDecrypt(String responseData,String key) throws Exception {
        //根据AES密钥生成SecretKey对象
        SecretKey secretKey = AESUtil.loadKeyAES(key);
        //解密
        byte[] returnData = AESUtil.decryptAES(RSAUtil.base642Byte(responseData),secretKey);
        // The plaintext is decoded with the platform default charset, which must match the
        // sender's encoding.
        return new String(returnData);
    }

    /**
     * @param pub_key   RSA公钥
     * @param aeskey    AES私钥
     * @param context   进行编码时需要编码的数据
     * @return 返回json字符串 其中含有ak 和 ct字段
     */
    public static String serverEncrypt(String pub_key, String aeskey, String context) throws Exception {
        PublicKey publicKey = RSAUtil.string2PublicKey(pub_key);
        byte[] keyBytes = aeskey.getBytes();
        SecretKey secretKey = AESUtil.loadKeyAES(aeskey);
        byte[] encryptedKey = RSAUtil.publicEncrypt(keyBytes, publicKey);
        byte[] encryptedData = AESUtil.encryptAES(context.getBytes(), secretKey);
        JSONObject json = new JSONObject();
        // Strips CRLF pairs that a line-wrapping Base64 encoder may insert, keeping each JSON
        // value on one line.
        json.put("ak", RSAUtil.byte2Base64(encryptedKey).replaceAll("\r\n",""));
        json.put("ct", RSAUtil.byte2Base64(encryptedData).replaceAll("\r\n",""));
        return json.toString();
    }

    /**
     *
     * @param receiveData   需要解密的数据 json字符串 其中含有ak 和 ct字段
     * @param pri_key       RSA私钥
     * @return 含有ak和ct字段的json字符串
     * @throws Exception
     */
    public static String serverDecrypt(String receiveData,String pri_key) throws Exception {
        JSONObject jsonObject = JSONObject.parseObject(receiveData);
        String byte_aes_key = (String)jsonObject.get("ak");
        String byte_data_base64 = (String)jsonObject.get("ct");
        PrivateKey privateKey = RSAUtil.string2PrivateKey(pri_key);
        byte[] aesKey = RSAUtil.privateDecrypt(RSAUtil.base642Byte(byte_aes_key),privateKey);
        // The decrypted bytes are the key string the sender encrypted, turned back into a
        // SecretKey the same way the sender built it.
        SecretKey secretKey = AESUtil.loadKeyAES(new String(aesKey));
        byte[] byte_data = AESUtil.decryptAES(RSAUtil.base642Byte(byte_data_base64),secretKey);
        String data = new String(byte_data);
        JSONObject jsonObjecta = new JSONObject();
        jsonObjecta.put("ak", new String(aesKey));
        // ct must decrypt to JSON object text, because it is parsed and nested as an object. The
        // returned JSON carries the plaintext AES key under ak, so the caller can encrypt its
        // reply with it.
        jsonObjecta.put("ct",JSONObject.parseObject(data));
        return jsonObjecta.toString();
    }
}
