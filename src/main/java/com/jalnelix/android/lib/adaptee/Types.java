/*
 * Holds static factories for parameterized types that a class literal can't express, built at
 * runtime for passing to the JSON converters.
 */
package com.jalnelix.android.lib.adaptee;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Builds generic types for the JSON converters.
 */
public final class Types {
    private Types() {
    }

    /**
     * The type {@code ArrayList<elementType>}.
     */
    public static Type arrayList(final Type elementType) {
        // For example arrayList(String.class) describes ArrayList<String>, with raw type ArrayList
        // and no owner, since ArrayList is not a nested class.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{elementType};
            }

            @Override
            public Type getRawType() {
                return ArrayList.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
