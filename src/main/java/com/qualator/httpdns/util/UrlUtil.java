/*
 * Extracts the host from a URL-like string by adding an http scheme when none is present, so
 * Android's Uri parser can find the authority.
 */
package com.qualator.httpdns.util;

import android.net.Uri;

public class UrlUtil {
    public static String extractHost(String s) {
        if (s == null) {
            return "";
        }
        s = s.trim();
        String _s = s.toLowerCase();

        if (!(_s.startsWith("http://") || _s.startsWith("https://"))) {
            // 没有协议时补上http,只用于解析host
            s = "http://" + s;
        } else {
            // Only this branch lowercases the input, so a bare "Example.com" keeps its case.
            s = _s;
        }

        Uri uri = Uri.parse(s);
        String host = uri.getHost();

        // Null input returns an empty string, but this can still be null when Uri finds no host.
        return host;
    }
}
