/*
 * Retrofit converter that turns a request value into a JSON body. A JSONObject is sent as it is.
 * Any other value is wrapped under "ct" together with the login token. Every body gets a "created"
 * timestamp shifted by MyApplication.timeOffset.
 */
package com.ralneria.coolplay.converter;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.parse.UserProfileManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class MyRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE
            = MediaType.parse("application/json; charset=UTF-8");

    private String TAG = "MyRequestBodyConverter";

    @Override
    public RequestBody convert(T value) throws IOException {

        JSONObject jsonObject;
        if (value instanceof JSONObject) {
            jsonObject = (JSONObject) value;
        } else {
            jsonObject = new JSONObject();
            jsonObject.put("ct", value);
            setToken(jsonObject);
        }
        // This is written into the caller's JSONObject itself and replaces any "created" value it
        // already held.
        jsonObject.put("created", System.currentTimeMillis() + MyApplication.timeOffset);
        byte[] content = jsonObject.toJSONString().getBytes();
        return RequestBody.create(MEDIA_TYPE, content);
    }

    private void setToken(JSONObject jsonObject) {
        String token = UserProfileManager.getInstance().getLoginUserInfo().getToken();
        // A null or empty token only logs a warning, and the body is sent without a token field.
        if (!TextUtils.isEmpty(token)) {
            jsonObject.put("token", token);
        } else {
            Log.w(TAG, "convert: 没有获取到token");
        }


    }
}
