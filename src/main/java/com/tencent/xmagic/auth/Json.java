/*
 * Recursively converts Java objects into org.json values. Maps become JSONObjects keyed by
 * key.toString(). Arrays and Iterables become JSONArrays. Boxed values, enums and java.* types
 * pass through unchanged. Any other object becomes a JSONObject of its public declared fields.
 * toJson casts the result to JSONObject, and toJsonStr pretty-prints it. An entry whose put or
 * field read throws is printed and left out, so one bad entry does not abort the whole conversion.
 */
package com.tencent.xmagic.auth;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {




    /**
     * Returns a JSONObject, a JSONArray, the string "null", or src itself, recursing into every
     * nested value.
     */
    private static Object makeJson(Object src) {
        if (src instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) src;
            JSONObject ret = new JSONObject();
            Iterator<?> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                try {
                    ret.put(key.toString(), makeJson(map.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        // Primitive arrays such as int[] are not Object[], so they skip this branch and are
        // handled by the reflective Array branch below.
        if (src instanceof Object[]) {
            Object[] arr = (Object[]) src;
            JSONArray ret = new JSONArray();
            for (Object element : arr) {
                ret.put(makeJson(element));
            }
            return ret;
        }

        if (src instanceof Iterable) {
            Iterable<?> iterable = (Iterable<?>) src;
            JSONArray ret = new JSONArray();
            for (Object element : iterable) {
                ret.put(makeJson(element));
            }
            return ret;
        }

        // instanceof is false for null, so nulls reach here and become the literal string "null"
        // rather than JSONObject.NULL.
        if (src == null) {
            return "null";
        }

        Class<?> srcType = src.getClass();
        if (srcType.isArray()) {
            JSONArray ret = new JSONArray();
            for (int i = 0; i < Array.getLength(src); i++) {
                ret.put(makeJson(Array.get(src, i)));
            }
            return ret;
        }
        // Boxed numbers, Boolean, Character, enums and any class in a java.* package, for example
        // String, are handed to org.json as they are.
        if (srcType.isPrimitive() ||
                srcType.isEnum() ||
                src instanceof Byte ||
                src instanceof Character ||
                src instanceof Boolean ||
                src instanceof Short ||
                src instanceof Integer ||
                src instanceof Long ||
                src instanceof Float ||
                src instanceof Double ||
                src.getClass().getPackage().getName().startsWith("java.")) {
            return src;
        }


        // Other objects are serialized through their public fields
        Field[] fields = src.getClass().getDeclaredFields();
        JSONObject ret = new JSONObject();
        for (Field field : fields
        ) {
            // getDeclaredFields omits inherited fields, so public superclass fields are dropped,
            // while public static fields of the class itself are included.
            if (Modifier.isPublic(field.getModifiers())) {
                String fieldName = field.getName();

                try {
                    ret.put(fieldName, makeJson(field.get(src)));
                } catch (IllegalAccessException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * src must map to an object, for example a Map or a plain object; a List or array yields a
     * JSONArray and the cast throws ClassCastException.
     */
    public static JSONObject toJson(Object src) {
        return (JSONObject) makeJson(src);
    }

    public static String toJsonStr(Object src) {
        String ret = null;
        // Indents by four spaces; if conversion or printing throws JSONException the caller gets
        // "{}" instead of null.
        try {
            JSONObject json = toJson(src);
            ret = json.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            ret = "{}";
        }
        return ret;
    }

}
