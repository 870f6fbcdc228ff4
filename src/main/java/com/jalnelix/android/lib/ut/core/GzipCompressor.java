package com.jalnelix.android.lib.ut.core;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {

    /**
     * This method compress string as array of bytes.
     *
     * @param string the content which will be compressed.
     * @return compressed array of bytes.
     */
    public static byte[] compressString(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        byte[] content = null;

        try {
            byte[] buffer = string.getBytes("UTF-8");
            content = compress(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return content;
    }

    /**
     * This method compresses bytes array for bandwidth economy.
     *
     * @param buffer uncompressed bytes array.
     * @return compressed data as array of bytes.
     */
    public static byte[] compress(byte buffer[]) {
        if (buffer == null) {
            return null;
        }

        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);

            gzip.write(buffer);
            gzip.close();
            return bos.toByteArray();
        } catch (Exception ex) {
            DebugLog.e("UT log compress failed: " + ex.getMessage());
            return null;
        } finally {
            try {
                if (gzip != null)
                    gzip.close();
            } catch (Exception ignore) {
            }

            try {
                if (bos != null)
                    bos.close();
            } catch (Exception ignore) {
            }
        }
    }
}
