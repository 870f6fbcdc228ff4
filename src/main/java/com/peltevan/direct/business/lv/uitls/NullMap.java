/*
 * HashMap whose put silently skips null values and empty strings, leaving any earlier mapping for
 * that key untouched.
 */
package com.peltevan.direct.business.lv.uitls;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NullMap<K,V> extends HashMap<K,V> {

    public NullMap() {
        super();
    }

    public NullMap(int capacity) {
        super(capacity);
    }

    public NullMap(int capacity, float loadFactor) {
        super(capacity,loadFactor);
    }

    public NullMap(Map<? extends K, ? extends V> map) {
        super(map);
    }

    private boolean checkNull(V value){
        if(value == null){
            return true;
        }
        if(value instanceof String){
            return TextUtils.isEmpty((String) value);
        }
        return false;
    }

    // null values and empty strings are not stored
    @Override
    public V put(K key, V value) {
        // A rejected value is handed back as the return value instead of the previous mapping;
        // put("k", "") returns "" and keeps the old value of "k".
        if(checkNull(value)){
            return value;
        }
        return super.put(key, value);
    }
}
