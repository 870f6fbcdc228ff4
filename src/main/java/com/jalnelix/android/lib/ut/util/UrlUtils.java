/*
 * Turns a URL's query string into a map of names to decoded values. Returns null for an empty URL,
 * a URL without a query, or a parse failure.
 */
package com.jalnelix.android.lib.ut.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class UrlUtils {
    public static HashMap<String, String> parseQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String query = Uri.parse(url).getEncodedQuery();
            if (TextUtils.isEmpty(query)) {
                return null;
            }
            // Names stay percent-encoded; only values are decoded. With duplicate names the later
            // one wins: "a=1&a=2" maps "a" to "2". "flag" without "=" maps to "".
            String[] subs = query.split("&");
            HashMap<String, String> params = new HashMap<String, String>();
            for (String s : subs) {
                // Limit 2 keeps any later '=' in the value: "k=a=b" gives the value "a=b".
                String[] kv = s.split("=", 2); // name=value, encodedName = encodedValue
                String name = kv[0];
                String value = "";
                if (kv.length > 1) {
                    value = kv[1];
                }
                // URLDecoder also turns "+" into a space. A value that cannot be decoded is skipped.
                try {
                    params.put(name, URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    DebugLog.e(e.getMessage());
                }
            }
            return params;
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        }
        return null;
    }
}
