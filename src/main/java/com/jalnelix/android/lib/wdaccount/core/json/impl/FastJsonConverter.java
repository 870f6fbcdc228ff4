/*
 * Implements JsonConverter by passing both directions to fastjson's static JSON methods; fromJson
 * takes a reflective Type, so generic targets such as parameterized lists can be parsed.
 */
package com.jalnelix.android.lib.wdaccount.core.json.impl;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.wdaccount.core.json.JsonConverter;

import java.lang.reflect.Type;

/**
 * JSON conversion through fastjson.
 */
public class FastJsonConverter implements JsonConverter {

    @Override
    public <T> String toJson(T data) {
        return JSON.toJSONString(data);
    }

    @Override
    public <T> T fromJson(String json, Type type) {
        return JSON.parseObject(json, type);
    }
}
