/*
 * Converts objects to JSON text and parses JSON text back into a given Type.
 */
package com.jalnelix.android.lib.wdaccount.core.json;

import java.lang.reflect.Type;

public interface JsonConverter {
    <T> String toJson(T data) throws UnsupportedOperationException;
    <T> T fromJson(String json, Type type) throws UnsupportedOperationException;

}
