/*
 * Splits a URL string with the platform Uri parser. parseParams copies each query name with its
 * first decoded value into a new map, and parseFragment returns the decoded fragment.
 */
package com.fenvolin.util;

import android.net.Uri;

import androidx.collection.ArrayMap;

/**
 * Reads the query parameters and the fragment of a URL.
 */
public final class UrlParser {

    public static ArrayMap<String, String> parseParams(String url) {
        ArrayMap<String, String> params = new ArrayMap<>();
        Uri uri = Uri.parse(url);
        // An opaque URI, one with no slash after its scheme, has no readable query, so it yields
        // an empty map.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }

    public static String parseFragment(String url) {
        return Uri.parse(url).getFragment();
    }
}
