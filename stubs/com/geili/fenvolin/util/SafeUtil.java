/*
 * Stand-in for the native security SDK (com.geili.fenvolin.util.SafeUtil, not served) that decrypts
 * the channel data. The channel stays hidden: every call refuses, so callers take their fallback.
 */
package com.geili.fenvolin.util;

import android.content.Context;

public final class SafeUtil {
    private SafeUtil() {
    }

    public static byte[] decryptRequestData(Context context, byte[] data, String version) {
        throw new UnsupportedOperationException("no native security library");
    }

    public static byte[] decrypt(Context context, byte[] data, String version) {
        throw new UnsupportedOperationException("no native security library");
    }
}
