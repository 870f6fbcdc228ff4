/*
 * Reads an input stream to its end into a byte array, and optionally into a string built with the
 * platform default charset.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils {

    public static String readString(InputStream in) {

        byte[] bytes = readBytes(in);

        if (bytes != null) {
            return new String(bytes);
        }

        return null;
    }

    public static byte[] readBytes(InputStream in) {

        ByteArrayOutputStream ba = null;

        try {

            if (in == null) {
                return null;
            }

            ba = new ByteArrayOutputStream();

            byte[] buffer = new byte[2048];

            int len = 0;

            // Copies in 2048-byte chunks until read returns -1; any exception along the way is
            // logged and null is returned instead of partial data.
            while ((len = in.read(buffer)) != -1) {
                ba.write(buffer, 0, len);
            }

            return ba.toByteArray();

        } catch (Exception e) {
            UiUtils.getLogger().error("ACFileUtils convert stream to string error", e);

        } finally {
            if (ba != null) {
                try {
                    // Only the internal buffer is closed here; the input stream stays open and
                    // remains the caller's to close.
                    ba.close();
                } catch (Exception e) {
                    UiUtils.getLogger().error("ACFileUtils convert stream to string error", e);
                }
            }
        }

        return null;
    }
}
