/*
 * Keeps one Type, taken when the subclass is created and never changed.
 */
package com.jalnelix.android.lib.adaptee;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type: {@code new TypeToken<List<Foo>>() {}.getType()}.
 */
public abstract class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        // Reads the type argument of the anonymous subclass. A raw subclass fails this
        // ParameterizedType cast.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
