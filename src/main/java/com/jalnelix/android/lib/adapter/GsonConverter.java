/*
 * Implements the JSON conversion contract with Gson, using a pretty-printing instance for
 * formatted output and a compact instance for everything else.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adaptee.TypeToken;

import java.lang.reflect.Type;

/**
 * Gson-based json converter
 */
public final class GsonConverter implements JSONConverter {

    private Gson formatGson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public void setFormatGson(Gson formatGson) {
        this.formatGson = formatGson;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public Gson getFormatGson() {
        return this.formatGson;
    }

    public Gson getGson() {
        return this.gson;
    }

    @Override
    public <T> String toFormatJSONString(T object) {
        if (object == null) {
            return null;
        }
        return formatGson.toJson(object);
    }

    @Override
    public <T> String toUglyJSONString(T object) {
        if (object == null) {
            return null;
        }
        return gson.toJson(object);
    }

    @Override
    public Pair<Object, Object> getString(String json, String key1, String key2) throws UnsupportedOperationException {
        if (json == null) {
            return null;
        }
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        // The pair holds JsonElement values, so a string comes back as a JsonPrimitive rather than
        // a String; absent keys give null.
        return Pair.create(jsonObject.get(key1), jsonObject.get(key2));
    }

    @Override
    public <T> T parseToObject(Type type, String data) {
        if (data == null) {
            return null;
        }
        // Parsing uses the compact instance, so replacing it through setGson also changes
        // deserialization.
        return gson.fromJson(data, type);
    }

    @Override
    public <T> T parseToObject(TypeToken typeToken, String data) {
        if (data == null) {
            return null;
        }
        return parseToObject(typeToken.getType(), data);
    }

}
