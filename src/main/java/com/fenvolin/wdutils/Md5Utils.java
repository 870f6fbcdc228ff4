/*
 * Produces lowercase hexadecimal MD5 digests of text or byte arrays, with text first turned into
 * bytes in the platform default charset. Empty or null text and any digest failure both yield an
 * empty string.
 */
package com.fenvolin.wdutils;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.security.MessageDigest;

public class Md5Utils {

  private static final char[] HEX_DIGITS = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'a', 'b', 'c', 'd', 'e', 'f' };

  private static Logger logger = LoggerFactory.getLogger("wdutils");


  public static String md5Text(String input) {
    if (TextUtils.isEmpty(input)) {
      return "";
    }
    return md5Bytes(input.getBytes());
  }

  public static String md5Bytes(byte[] input) {
    try {
      MessageDigest mDigest = MessageDigest.getInstance("MD5");
      mDigest.update(input);
      byte[] bs = mDigest.digest();
      return new String(toHex(bs));
    } catch (Exception e) {
      logger.logError("e=" + e + ":message=" + e.getMessage());
      return "";
    }
  }

  /**
   * Two chars per byte, high nibble first; masking before the unsigned shift keeps sign bits out,
   * so byte 0xAB (-85 signed) masks to 0xA0, shifts to 10 for 'a', then 0x0B gives 'b'. A 16-byte
   * digest becomes 32 chars.
   */
  private static char[] toHex(byte[] bytes) {
    int nBytes = bytes.length;
    char[] result = new char[nBytes << 1];
    int j = 0;
    for (int i = 0; i < nBytes; i++) {
      result[j++] = HEX_DIGITS[(0xf0 & bytes[i]) >>> 4];
      result[j++] = HEX_DIGITS[0x0f & bytes[i]];
    }
    return result;
  }

}
