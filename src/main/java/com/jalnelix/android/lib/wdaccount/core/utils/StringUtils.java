/*
 * Computes MD5 digests and returns them as 32-character lowercase hex strings. Every failure, and
 * null or empty string input, yields "".
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Lookup table indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /** 获取md5加密 */
    public static String md5HexOfString(final String data) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // getBytes() uses the platform default charset.
        return md5HexOfBytes(data.getBytes());
    }

    public static String md5HexOfBytes(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);

            return new String(toHexChars(messageDigest.digest()));

        } catch (Exception e) {
            // Errors are logged and the method returns "" instead of throwing.
            ACUtil.getLogger().error("ACStringUtils md5 error", e);
        }
        return "";
    }

    /**
     * Writes two characters per byte, high nibble first. For example, 0x3c becomes '3' then 'c'.
     */
    private static char[] toHexChars(byte[] digest) {
        char[] hexChars = new char[digest.length << 1];
        int code = 0;

        for (int i = 0, radix = digest.length; i < radix; i++) {
            // Masking with 0xF0 before the unsigned shift keeps negative bytes in the range 0 to
            // 15.
            hexChars[code++] = HEX_DIGITS[(digest[i] & 0xF0) >>> 4];
            hexChars[code++] = HEX_DIGITS[(digest[i] & 0x0F)];
        }

        return hexChars;
    }
}
