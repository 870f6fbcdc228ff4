/*
 * Shared helpers for the account library: loggers, access to the configured Context, a
 * package-name check and string hashing. encodeSecret reshapes its input and passes the result to
 * md5Hex, which produces a 32-character lowercase hex MD5 digest. getContext and isKnownApp both
 * depend on ACCoreConfig already holding a Context.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ACUtil {

    private static Logger logger = LoggerFactory.getLogger("WDAccount");

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Returns the base "WDAccount" logger for an empty or null tag, otherwise a separate logger
     * named "WDAccount-" plus the tag.
     */
    public static Logger getTaggedLogger(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return getLogger();
        } else {
            return LoggerFactory.getLogger("WDAccount-" + tag);
        }
    }

    public static Context getContext() {
        return ACCoreConfig.getInstance().getContext();
    }

    /**
     * Compares the running package name with two fixed package names. It throws if the configured
     * Context is null.
     */
    public static boolean isKnownApp() {
        boolean isWD = "com.fenvolin.weishop".equals(getContext().getPackageName());
        boolean isWKZ = "com.fangxin.assessment".equals(getContext().getPackageName());
        return isWD || isWKZ;
    }

    /**
     * 对字符串进行一次编码
     */
    public static String encodeSecret(String source) {
        // Null and empty input are returned unchanged rather than hashed.
        if (source == null || source.length() == 0) {
            return source;
        }
        StringBuilder target = new StringBuilder();

        String base64 = Base64.encodeToString(source.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        int len = base64.length();

        // Shifts each Base64 character up by 0, 1 or 2 according to its position modulo 3. For
        // example, "a" encodes to "YQ==", which becomes "YR?=".
        for (int i = 0; i < len; i++) {
            target.append((char) (base64.charAt(i) + (i % 3)));
        }

        // A fixed suffix is appended before hashing, so equal inputs always give equal output.
        target.append("ENCODE_SALT_PLACEHOLDER");

        // 加密产生的字符串为null，则返回数据原始值
        String encodedString = md5Hex(target.toString());

        if (encodedString != null) {
            return encodedString;
        } else {
            return source;
        }
    }

    /**
     * Null content throws a NullPointerException from getBytes.
     */
    public static String md5Hex(String content) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            ACUtil.getLogger().error("ACUtil getMD5Str error", e);
            // A missing MD5 algorithm ends the process instead of returning.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, getBytes throws before update runs, so the digest is computed
            // over empty input after reset.
            ACUtil.getLogger().error("ACUtil getMD5Str error", e);
        }

        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();

        // Pads single-digit bytes with a leading zero so every byte takes two characters; for
        // example, 0x0a becomes "0a" and the 16-byte digest gives 32 characters.
        for (int i = 0; i < byteArray.length; ++i) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }
}
