package com.jalnelix.wdupdate.lib.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * md5 算法工具类
 */
public class Md5Utils {

    private static char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 文件进行md5校验
     *
     * @param file   需要校验的文件
     * @param md5str 原始md5值
     * @return 文件md5校验是否正确
     */
    public static boolean checkMd5(File file, String md5str) {
        // A null file or empty expected value always counts as a failed check.
        if (file == null || TextUtils.isEmpty(md5str)) {
            return false;
        }

        //文件进行 md5 算法后的值
        String fileMd5 = computeMd5(file);

        // Compares case-sensitively against the lowercase hex from bytesToHex, so an uppercase md5
        // string never matches.
        if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(md5str)) {
            Logger.info("chkMd5 success");
            return true;
        } else {
            Logger.error("chkMd5 failed file md5 is " + fileMd5 + " but md5str is " + md5str);
            return false;
        }
    }

    /**
     * 文件路径进行md5校验
     *
     * @param path   需要校验的文件路径
     * @param md5str 原始md5值
     * @return 文件md5校验是否正确
     */
    public static boolean checkMd5Path(String path, String md5str) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5str)) {
            return false;
        }

        return checkMd5(new File(path), md5str);
    }

    /**
     * 文件路径进行md5算法
     *
     * @param path 需要计算的文件路径
     * @return 文件md5值
     */
    public static String getFileMd5(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        return computeMd5(new File(path));
    }


    /**
     * 文件进行md5算法
     *
     * @param file 需要计算的文件
     * @return 文件md5值
     */
    public static String computeMd5(File file) {
        // Returns "" on a missing file or any read error, so callers must treat "" as failure, not
        // as a hash.
        if (file == null || !file.exists()) {
            Logger.error("file not exist");
            return "";
        }

        // The stream is closed on both the normal path and when read throws.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int size;

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //md5算法进行更新
            while ((size = in.read(buffer)) > 0) {
                md5.update(buffer, 0, size);
            }
            in.close();
            byte[] b = md5.digest();
            return bytesToHex(b);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * 将二进制字节数组装换成子符串
     *
     * @param bytes 二进制数组，16个字节
     * @return 子符串
     * @throws Exception
     */
    public static String bytesToHex(byte[] bytes) throws Exception {
        if ((bytes != null) && (bytes.length > 0)) {
            StringBuilder s = new StringBuilder();
            // Fixed at 16 iterations, the MD5 digest length; a shorter array would throw, a longer
            // one is cut.
            for (int i = 0; i < 16; ++i) {
                int bt = bytes[i];
                // 高4位
                s.append(hexChars[(bt >>> 4) & 0x0F]);
                // 低4位
                s.append(hexChars[bt & 0x0F]);
            }
            return s.toString();
        }
        return "";
    }
}
