/*
 * Retrofit converter that reads the whole response body as a string and parses it with fastjson
 * into the target type. It uses the ParserConfig, feature bitmask and Feature list given at
 * construction.
 */
package com.ralneria.coolplay.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class MyResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private Type mType;
    private Feature[] features;
    private ParserConfig config;
    private int featureValues;
    /**
     * Substituted when features is null, so fastjson always receives an array.
     */
    private static final Feature[] EMPTY_SERIALIZER_FEATURES = new Feature[0];
    private String TAG = "MyResponseBodyConverter";

    MyResponseBodyConverter(Type mType, ParserConfig config, int featureValues, Feature... features) {
        this.mType = mType;
        this.config = config;
        this.featureValues = featureValues;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // bytes() loads the full body into memory, and the String is decoded with the platform
        // default charset.
        String jsonValue = new String(value.bytes());

        try {
            return JSON.parseObject(jsonValue, mType, config, featureValues, features != null ? features : EMPTY_SERIALIZER_FEATURES);
        } finally {
            value.close();
        }
    }

}
