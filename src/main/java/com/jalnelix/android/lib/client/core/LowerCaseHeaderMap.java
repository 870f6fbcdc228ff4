/*
 * A HashMap for header names that lowercases String keys on put, putAll, get and containsKey, so
 * "Content-Type" and "CONTENT-TYPE" reach the same entry.
 */
package com.jalnelix.android.lib.client.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 忽略头部大小写的map
 */
final class LowerCaseHeaderMap extends HashMap<String, String> {

    @Override
    public boolean containsKey(Object key) {
        // Non-String keys are looked up unchanged; lowercasing uses the default locale of
        // String.toLowerCase().
        if (key instanceof String) {
            return super.containsKey(key.toString().toLowerCase());
        }

        return super.containsKey(key);
    }

    @Override
    public String get(Object key) {
        if (key instanceof String) {
            return super.get(key.toString().toLowerCase());
        }

        return super.get(key);
    }

    @Override
    public String put(String key, String value) {
        // A null key is stored as null, which HashMap permits; e.g. put("Accept", "x") stores
        // under "accept".
        return super.put(key != null ? key.toLowerCase() : null, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        if (map != null) {
            Set<? extends String> keySet = map.keySet();
            Map<String, String> newMap = new HashMap<String, String>();
            for (String key : keySet) {
                // Keys that differ only by case collapse into one entry here, and whichever the
                // source map yields last wins.
                newMap.put(key != null ? key.toLowerCase() : null, map.get(key));
            }
            super.putAll(newMap);
        }
    }
}
