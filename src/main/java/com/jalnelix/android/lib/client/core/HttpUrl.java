package com.jalnelix.android.lib.client.core;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * A parsed URL: its path segments, a builder for a changed copy, and the form encoding (UTF-8,
 * application/x-www-form-urlencoded) that form bodies store their names and values in.
 */
public final class HttpUrl {

    private final Uri uri;

    private HttpUrl(Uri uri) {
        this.uri = uri;
    }

    /**
     * Returns null when url has no scheme, such as "" or a bare path.
     */
    public static HttpUrl parse(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        return uri == null || uri.getScheme() == null ? null : new HttpUrl(uri);
    }

    public List<String> getPathSegments() {
        return uri.getPathSegments();
    }

    public Builder buildUpon() {
        return new Builder(uri.buildUpon());
    }

    @Override
    public String toString() {
        return uri.toString();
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

    public static final class Builder {

        private final Uri.Builder builder;

        private Builder(Uri.Builder builder) {
            this.builder = builder;
        }

        /**
         * The value is encoded as a query value.
         */
        public Builder addQueryParameter(String name, String value) {
            builder.appendQueryParameter(name, value);
            return this;
        }

        public Builder scheme(String scheme) {
            builder.scheme(scheme);
            return this;
        }

        /**
         * The host may carry a port, such as "example.com:80".
         */
        public Builder host(String host) {
            builder.encodedAuthority(host);
            return this;
        }

        public Builder encodedPath(String path) {
            builder.encodedPath(path);
            return this;
        }

        public HttpUrl build() {
            return new HttpUrl(builder.build());
        }
    }
}
