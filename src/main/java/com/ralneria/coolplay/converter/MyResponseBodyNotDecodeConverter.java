/*
 * Retrofit converter for responses that are not encrypted. It parses the body into a generic
 * JSONObject and logs the raw text. It then serializes that object back to a string and parses the
 * result into the target type with the stored config and features.
 */
package com.ralneria.coolplay.converter;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class MyResponseBodyNotDecodeConverter<T> implements Converter<ResponseBody, T> {
    private Type mType;
    private Feature[] features;
    private ParserConfig config;
    private int featureValues;
    /**
     * Used in place of a null features array in the final parse.
     */
    private static final Feature[] EMPTY_SERIALIZER_FEATURES = new Feature[0];
    private String TAG = "MyResponseBodyNotDecodeConverter";

    MyResponseBodyNotDecodeConverter(Type mType, ParserConfig config, int featureValues, Feature... features) {
        this.mType = mType;
        this.config = config;
        this.featureValues = featureValues;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {

        String jsonValue = new String(value.bytes());
        // Malformed JSON fails here, in the generic parse, before the typed parse runs.
        JSONObject jsonObject = JSONObject.parseObject(jsonValue);
        Log.d(TAG, "返回数据未加密：" + jsonValue);

        // The typed parse reads fastjson's re-serialized text, not the raw body string.
        jsonValue = jsonObject.toJSONString();
        return JSON.parseObject(jsonValue, mType, config, featureValues, features != null ? features : EMPTY_SERIALIZER_FEATURES);
    }

}
