package com.qualator.lib.imagehunter.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.ImageType;

import java.util.Arrays;

/**
 * Adds the CDN query parameters to an image address: the format and an option flag. Addresses off
 * the configured CDN hosts are left as they are.
 */
public class ImageUriUtil {

    public static Uri append(Uri uri, ImageType imageType) {
        if (imageType != ImageType.WEBP || !ImageHunter.configuration().isEnabled() || !isCdn(uri)
                || uri.getQueryParameter("format") != null) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter("format", "webp").build();
    }

    public static String append(String url, ImageType imageType) {
        return TextUtils.isEmpty(url) ? url : append(Uri.parse(url), imageType).toString();
    }

    /**
     * A code of 0 or below adds nothing; else the code names the option and the flag gives its value.
     */
    public static Uri append(Uri uri, int code, boolean flag) {
        if (code <= 0 || !isCdn(uri)) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter(String.valueOf(code), flag ? "1" : "0").build();
    }

    public static String append(String url, int code, boolean flag) {
        return TextUtils.isEmpty(url) ? url : append(Uri.parse(url), code, flag).toString();
    }

    private static boolean isCdn(Uri uri) {
        return uri.isHierarchical() && Arrays.asList(ImageHunter.configuration().getHosts()).contains(uri.getHost());
    }
}
