/*
 * OkHttp interceptor that sets every request's Content-Type to JSON UTF-8. When a login token
 * exists, it also adds the Bearer token, app version, platform, user ID and device ID headers.
 * Without a token, only the Content-Type is replaced.
 */
package com.ralneria.coolplay.converter;

import android.text.TextUtils;

import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.SystemUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    /**
     * Computed once at class initialization, so MyApplication.applicationContext must already be
     * set when the class is first used.
     */
    public static String deviceIid = SystemUtil.getDeviceId(MyApplication.applicationContext);
    /**
     * Read once per interceptor instance, when it is constructed.
     */
    private String version = SystemUtil.getVersionName(MyApplication.applicationContext);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String token = UserProfileManager.getInstance().getLoginUserInfo().getToken();
        if (!TextUtils.isEmpty(token)) {
            // removeHeader before addHeader leaves exactly one Content-Type. The other headers use
            // addHeader, which appends next to any value of the same name already on the request.
            Request newRequest = request.newBuilder().removeHeader("Content-Type")
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("X-Token", "Bearer " + token)
                    .addHeader("X-App-Version", version)
                    .addHeader("X-Platform", "android")
                    .addHeader("X-UID", UserProfileManager.getInstance().getUserID())
                    .addHeader("X-Device-Id", deviceIid)
                    .build();
            return chain.proceed(newRequest);
        } else {
            Request newRequest = request.newBuilder().removeHeader("Content-Type")
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .build();
            return chain.proceed(newRequest);
        }


    }
}
