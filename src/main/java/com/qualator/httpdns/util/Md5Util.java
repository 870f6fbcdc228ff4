/*
 * Computes an uppercase hex MD5 digest of a string, used for request and response signatures;
 * toHex turns each digest byte into two lowercase hex digits before the whole result is
 * uppercased.
 */
package com.qualator.httpdns.util;

import java.security.MessageDigest;

public class Md5Util {
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public Md5Util() {
    }

    public static String md5(String s) {
        // Null or empty input returns an empty string instead of a digest.
        if (s == null || s.equals("")) {
            return "";
        }
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            md.update(s.getBytes());
            s = new String(toHex(md.digest())).toUpperCase();
        } catch (Exception e) {
            //ignore this
        }
        return s;
    }

    private static char[] toHex(byte[] bytes) {

        final int nbytes = bytes.length;
        char result[] = new char[2 * nbytes];

        int j = 0;
        // Masking avoids sign extension: byte 0xA7 gives indexes 10 and 7, so 'a' and '7', later
        // uppercased to A7.
        for (int i = 0; i < nbytes; i++) {
            // Char for top 4 bits
            result[j++] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
            // Bottom 4
            result[j++] = HEX_DIGITS[bytes[i] & 0x0F];
        }

        return result;
    }
}
