/*
 * Writes a LatLng as one JSON string "longitude,latitude", the same layout
 * AmapLocationDeserializer splits apart.
 */
package com.ralneria.coolplay.converter;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.ralneria.coolplay.domain.LatLng;

import java.io.IOException;
import java.lang.reflect.Type;

public class AmapLocationSerializer implements ObjectSerializer {
    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        LatLng latLng = (LatLng) object;
        // Longitude goes first, so a point with latitude 39.9 and longitude 116.4 is written as
        // "116.4,39.9".
        serializer.write(latLng.getLongitude() + "," + latLng.getLatitude());
    }
}
