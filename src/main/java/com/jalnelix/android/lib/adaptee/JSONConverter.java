package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.lang.reflect.Type;

/**
 * Writes objects as JSON and reads JSON into objects (fastjson, gson or jackson).
 */
public interface JSONConverter {
    <T> String toFormatJSONString(T object);

    <T> String toUglyJSONString(T object);

    Pair<Object, Object> getString(String json, String key1, String key2) throws UnsupportedOperationException;

    <T> T parseToObject(Type type, String data);

    <T> T parseToObject(TypeToken typeToken, String data);
}
