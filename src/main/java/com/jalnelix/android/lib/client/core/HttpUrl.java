package com.jalnelix.android.lib.client.core;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * A parsed URL's path segments, and the form encoding (UTF-8, application/x-www-form-urlencoded)
 * that form bodies store their names and values in.
 */
public final class HttpUrl {

    private final List<String> pathSegments;

    private HttpUrl(List<String> pathSegments) {
        this.pathSegments = pathSegments;
    }

    /**
     * Returns null when url is not a well-formed URL.
     */
    public static HttpUrl parse(String url) {
        try {
            String path = new URL(url).getPath();
            return new HttpUrl(Arrays.asList((path.startsWith("/") ? path.substring(1) : path).split("/", -1)));
        } catch (MalformedURLException | NullPointerException e) {
            return null;
        }
    }

    public List<String> getPathSegments() {
        return pathSegments;
    }

    /**
     * A null stays null.
     */
    public static String encode(String value) {
        try {
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
