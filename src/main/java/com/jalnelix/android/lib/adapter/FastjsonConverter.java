/*
 * Implements the JSON conversion contract with fastjson: pretty or compact serialization, reading
 * two top-level keys, and typed parsing, each returning null for null input.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adaptee.TypeToken;

import java.lang.reflect.Type;

/**
 * Fastjson-based json converter
 */
public final class FastjsonConverter implements JSONConverter {

    @Override
    public <T> String toFormatJSONString(T object) {
        if (object == null) {
            return null;
        }
        // With circular reference detection off, an object referenced twice is written out in full
        // at both places instead of as a "$ref" pointer.
        return JSON.toJSONString(object,
                SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    @Override
    public <T> String toUglyJSONString(T object) {
        if (object == null) {
            return null;
        }
        return JSON.toJSONString(object,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    @Override
    public Pair<Object, Object> getString(String json, String key1, String key2) throws UnsupportedOperationException {
        if (json == null) {
            return null;
        }
        JSONObject jsonObject = JSON.parseObject(json, Feature.DisableCircularReferenceDetect);
        // Values come back as fastjson's raw values (strings, numbers, JSONObject, JSONArray); a
        // missing key gives null in that half of the pair.
        return Pair.create(jsonObject.get(key1), jsonObject.get(key2));
    }

    @Override
    public <T> T parseToObject(Type type, String data) {
        if (data == null) {
            return null;
        }
        return JSON.parseObject(data, type, Feature.DisableCircularReferenceDetect);
    }

    @Override
    public <T> T parseToObject(TypeToken typeToken, String data) {
        if (data == null) {
            return null;
        }
        // Unwraps the token to its Type and reuses the overload above.
        return parseToObject(typeToken.getType(), data);
    }

}
