/*
 * Encodes strings as Base64 or as an MD5 hex digest; both return "" for null or empty input. md5
 * formats the digest through toHex, using the lowercase HEX_CHARS table.
 */
package com.jalnelix.android.lib.ut.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class EncodeUtils {

    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String base64Encode(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            byte[] bytes = input.getBytes("UTF-8");
            byte[] b64s = Base64.encode(bytes, Base64.DEFAULT);
            String ret = new String(b64s, "UTF-8");
            // DEFAULT wraps the output into lines, so the regex removes whitespace to give one
            // continuous string; Base64 output never contains '*', so that member of the class
            // never matches.
            return ret.replaceAll("[\\s*\t\n\r]", "");
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(e.getMessage());
        }
        return "";
    }

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which on Android is UTF-8.
            md5.update(string.getBytes());
            return new String(toHex(md5.digest()));
        } catch (Exception e) {
            // On failure the input is returned unchanged rather than a hash.
            return string;
        }

    }

    /**
     * Each byte becomes two characters, high nibble first, so 0xAB gives "ab". The masks stop
     * negative bytes from sign-extending: (byte) 0xF0 gives index 15, then 0, so "f0".
     */
    private static char[] toHex(byte[] bytes) {
        final char[] hexChars = HEX_CHARS;
        int nBytes = bytes.length;
        char[] result = new char[2 * nBytes];

        int j = 0;
        for (int i = 0; i < nBytes; i++) {
            // Char for top 4 bits
            result[j++] = hexChars[(0xF0 & bytes[i]) >>> 4];
            // Bottom 4
            result[j++] = hexChars[(0x0F & bytes[i])];
        }
        return result;
    }
}
