/*
 * Reads a fastjson field value written as "longitude,latitude" and builds a LatLng from its two
 * numeric parts, taking them in reverse order.
 */
package com.ralneria.coolplay.converter;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.ralneria.coolplay.domain.LatLng;

import java.lang.reflect.Type;

public class AmapLocationDeserializer implements ObjectDeserializer {
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        // Expects the field value as "longitude,latitude"; fewer than two comma-separated fields
        // throws.
        String[] ss = parser.parseObject(String.class).split(",");

        // ss[1] becomes the first constructor argument, so "116.4,39.9" yields new LatLng(39.9,
        // 116.4); a non-numeric part throws NumberFormatException.
        return (T) new LatLng(Double.valueOf(ss[1]),Double.valueOf(ss[0]));
    }

    @Override
    public int getFastMatchToken() {
        return 0;
    }
}
