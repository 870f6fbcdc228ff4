/*
 * Static codec helpers: an MD5 digest of a string rendered as lowercase hex, and gzip compression
 * of a byte array into a new array.
 */
package com.fenvolin.net.request;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

/**
 * 编解码处理器
 */
class CodecUtils {

	private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String md5(String str) {
		String _md5 = "";
		if (!TextUtils.isEmpty(str)) {
			// If getting or running the digest throws, the input string itself is returned; null
			// or empty input gives an empty string.
			_md5 = str;

			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// getBytes() without an argument uses the platform default charset.
				digest.update(str.getBytes());

				_md5 = new String(toHex(digest.digest()));

			} catch (Exception e) {
			}
		}

		return _md5;
	}

	private static char[] toHex(byte[] array) {
		// Each byte becomes two hex characters, high nibble first; for example, 0x3F gives '3' and
		// then 'f'.
		char[] result = new char[array.length << 1];

		int i = 0;
		for (int j = 0; i < array.length; ++i) {
			result[(j++)] = HEX_DIGITS[((array[i] & 0xF0) >>> 4)];
			result[(j++)] = HEX_DIGITS[(array[i] & 0xF)];
		}

		return result;
	}

	public static byte[] gzip(byte[] array) throws Exception {
		// Null or empty input returns null, not an empty gzip stream.
		if (array == null || array.length == 0) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(array));

		int n;
		byte[] buf = new byte[512];

		try {

			GZIPOutputStream gOut = new GZIPOutputStream(bos);

			while ((n = is.read(buf)) != -1) {
				gOut.write(buf, 0, n);
				gOut.flush();
			}

			is.close();
			// Closing the gzip stream writes its trailer, so bos is read only after this call.
			gOut.close();
			return bos.toByteArray();

		} finally {
			try {
				bos.close();
			} catch (Exception e) {
			}
		}
	}

}
