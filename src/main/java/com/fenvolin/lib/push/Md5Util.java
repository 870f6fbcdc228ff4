/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.fenvolin.lib.push;

import android.text.TextUtils;

import java.security.MessageDigest;

class Md5Util {

  private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6',
      '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


  public static String md5(String s) {
    if (TextUtils.isEmpty(s)) {
      return "";
    }
    try {
      MessageDigest messagedigest = MessageDigest.getInstance("MD5");
      messagedigest.update(s.getBytes());
      return new String(toHexChars(messagedigest.digest()));
    } catch (Exception e) {

    }
    // Reached only when hashing throws; the input is then returned unchanged instead of a hash.
    return s;
  }


  private static char[] toHexChars(byte[] bytes) {
    int l = bytes.length;
    char out[] = new char[l << 1];
    // 每个字节对应两个十六进制字符，因此字符的长度是字节长度的两倍
    for (int i = 0, j = 0; i < l; i++) {
      // High nibble first, so byte 0xA5 yields 'a' then '5'; masking before the shift keeps sign
      // extension out of the index.
      out[j++] = HEX_DIGITS[(0xF0 & bytes[i]) >>> 4];
      out[j++] = HEX_DIGITS[0x0F & bytes[i]];
    }
    return out;
  }
}
