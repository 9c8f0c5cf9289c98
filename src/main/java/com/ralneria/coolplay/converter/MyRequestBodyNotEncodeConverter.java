/*
 * Retrofit converter that serializes any request value straight to JSON with fastjson. It adds no
 * "ct" wrapper, token or timestamp, unlike MyRequestBodyConverter.
 */
package com.ralneria.coolplay.converter;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class MyRequestBodyNotEncodeConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE
            = MediaType.parse("application/json; charset=UTF-8");
    private String TAG = "MyRequestBodyNotEncodeConverter";

    /**
     * Holds no per-call state, so one instance can serve every request.
     */
    public MyRequestBodyNotEncodeConverter() {

    }

    @Override
    public RequestBody convert(T value) {

        Log.d(TAG, "该请求不需要处理body");
        byte[] content = JSONObject.toJSONString(value).getBytes();
        return RequestBody.create(MEDIA_TYPE, content);
    }
}
