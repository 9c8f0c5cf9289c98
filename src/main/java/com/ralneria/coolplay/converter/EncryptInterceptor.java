/*
 * OkHttp interceptor that encrypts POST request bodies and decrypts marked responses around each
 * call. For a POST it generates a fresh AES key. Unless the request has an Encrypt header, it
 * replaces the body with HttpEncryptUtil's output, made from the server public key and that key.
 * After the call it saves any token response header in UserProfileManager. When the response
 * carries an E header, it decrypts the body with the same key. The key lives only in a local of
 * intercept, so the encrypt and decrypt steps of one exchange share it.
 */
package com.ralneria.coolplay.converter;

import android.text.TextUtils;
import android.util.Log;

import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.AESUtil;
import com.ralneria.coolplay.utils.HttpEncryptUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

// OkHttp拦截器，主要做加解密操作
public class EncryptInterceptor implements Interceptor {
    private static final String TAG = "EncryptInterceptor";
    // 服务端公钥
    private final String servicePublicKey = System.getProperty("coolplay.rsa.servicePublicKey", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh1y6hCE7VU/UrBHO6BmZeVWVrGw5YlzVEFvbcfKfSst1P0tw5EK6p7ulcWPSy/59tC1MbdiyiZ9+38nRon2KVyIuRnKXb7rtIp2c5RriEZHaIA8qmj75d4PYptssWV0LMLcs+fLx00b4XDI6Q9la/1++Fh/nP4r9QwIyu2QvXCAd3SaQxxr1QdL5ZHDzVmhV7B24dPQiK9Tb7xIqrFMrF7rAr4Be88Kb3ckalKYUH1hn37ZFVG+vjd/7CTBuuueoNjpJ7KlXlBib46Xp3jBlvfbaeKUN9RFl+ebJL5kWPH3LtUD8QjKdCGuCoH20RvCKLI4T1AqgWqTZhJ/rzCSehQIDAQAB");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        boolean isPost = TextUtils.equals(request.method(), "POST");
        String aesKey = "";
        if (isPost) {//只加密POST请求
            try {
                // 生成AES密钥
                aesKey = AESUtil.genKeyAES();
                // 请求体加密
                if (TextUtils.isEmpty(request.header("Encrypt"))) {
                    Log.d(TAG, "intercept: 该请求要加密：" + url);
                    request = encrypt(request, aesKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Response response;
            response = chain.proceed(request);
        // The token is stored before any decryption, so it is saved whether or not the body is
        // decrypted.
        if(response.header("token")!=null){
            UserProfileManager.getInstance().setUserToken(response.header("token"));
        }
        // 响应解密
        if (response.header("E") != null)
            return decrypt(response, aesKey);
        else Log.d(TAG, "intercept: 该响应无需解密" + url);
        return response;

    }


    private Request encrypt(Request request, String aesKey) throws Exception {
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            // 请求体加密
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            Charset charset = Charset.forName("UTF-8");
            MediaType mediaType = requestBody.contentType();
            // The charset comes from the body's content type, defaulting to UTF-8.
            String content = buffer.readString(mediaType != null ? mediaType.charset(charset) : charset);
            // 用服务端公钥和AES密钥加密请求体
            requestBody = MultipartBody.create(mediaType, HttpEncryptUtil.appEncrypt(content, servicePublicKey, aesKey));
            // The rebuilt request keeps the original media type and uses POST. A request without a
            // body is returned unchanged.
            request = request.newBuilder().post(requestBody).build();
        }
        return request;
    }

    private Response decrypt(Response response, String aesKey) throws IOException {
        // Only 2xx responses are decrypted; any other status passes through untouched.
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Buffers the whole body so it can be read as one string; clone reads it without
            // consuming the source's buffer.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = Charset.defaultCharset();
            MediaType mediaType = responseBody.contentType();
            if (mediaType != null) {
                charset = mediaType.charset(charset);
            }
            // 解密
            String content = buffer.clone().readString(charset);
            try {
                content = HttpEncryptUtil.appDecrypt(content, aesKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            responseBody = ResponseBody.create(mediaType, content);
            response = response.newBuilder().body(responseBody).build();
        }
        return response;
    }
}
