/*
 * Deprecated static helpers that turn a JSON string into one object or into a list by passing it
 * to the JSON converter reached through ThorManager's adaptee manager. Both return null for an
 * empty string, for a null type, or for any exception thrown during conversion, so a caller cannot
 * tell bad input from a parse failure.
 */
package com.qualator.configcenter.util;

import android.text.TextUtils;

import com.jalnelix.android.lib.adaptee.Types;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.util.List;

@Deprecated
public class JsonParser {

    @Deprecated
    public static final <T> T parseObject(String result, Class<T> rawType) {
        if (TextUtils.isEmpty(result) || null == rawType) {
            return null;
        }
        try {
            return ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(rawType, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public static final <T> List<T> parseList(String result, Class<T> rawType) {
        if (TextUtils.isEmpty(result) || null == rawType) {
            return null;
        }
        try {
            // Types.arrayList(rawType) builds a list-of-rawType type, so the converter produces
            // the list directly.
            return ThorManager.getInstance().getAdapteeManager().getJsonConverter()
                    .parseToObject(Types.arrayList(rawType), result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
