/*
 * Enum singleton that hands out the SDK's JSON converter. init rebuilds a name-keyed converter
 * map, while lookups return the shared static converter and create a FastJsonConverter first if it
 * is null.
 */
package com.jalnelix.android.lib.wdaccount.core.json;

import com.jalnelix.android.lib.wdaccount.core.json.impl.FastJsonConverter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ACJsonConvertManager {
    INSTANCE;

    private static JsonConverter converter;
    private static Map<String, JsonConverter> converterMap;
    private static final String KEY_FAST_JSON = "fastJson";
    private static final String KEY_GSON = "gson";

    static {
        converter = new FastJsonConverter();
        converterMap = new ConcurrentHashMap<>();
    }

    /**
     * Clears and refills the map on each call, so repeated init calls from ACCoreConfig.init or
     * setContext leave a single fast JSON entry.
     */
    public void init() {
        converterMap.clear();
        ACJsonConvertManager.INSTANCE.addJsonConverter(KEY_FAST_JSON, new FastJsonConverter());
    }

    public JsonConverter getJsonConverter() {
        return getConverterByName(KEY_FAST_JSON);
    }

    private void addJsonConverter(String s, JsonConverter jsonConverter) {
        converterMap.put(s, jsonConverter);
    }

    private JsonConverter getConverterByName(String s) {
        if (converter == null) {
            converter = new FastJsonConverter();
        }
        return converter;
    }
}
