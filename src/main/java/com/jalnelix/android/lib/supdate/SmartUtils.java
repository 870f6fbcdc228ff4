/*
 * Helpers shared by the merge classes: a common logger, quiet closing, MD5 hashing of files and
 * streams, a readable-file test, the pre-merge gate and a file move. canTryMerge ties them
 * together. It requires every config field, a readable patch whose MD5 matches, and consults the
 * last outcome that MergeResultService stored through MergeResultStore.
 */
package com.jalnelix.android.lib.supdate;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class SmartUtils {
    public final static Logger LOG = Logger.getLogger("Smart");

    /**
     * 安静关闭{@link Closeable}对象
     *
     * @param resource 目标{@link Closeable}对象
     */
    public static void closeQuietly(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                LOG.error("Failed to close resource", e);
            }
        }
    }

    /**
     * Compares case-sensitively against the lowercase hex from computeFileMd5, so an uppercase
     * expected value never matches. A null expected value or a failed hash gives false.
     */
    public static boolean checkFileMd5(File file, String checkMd5) {
        if (checkMd5 == null) {
            return false;
        }
        String fileMd5 = computeFileMd5(file);
        if (fileMd5 == null) {
            return false;
        }
        return checkMd5.equals(fileMd5);
    }

    /**
     * A missing file and any exception during hashing both yield null.
     */
    public static String computeFileMd5(File file) {
        FileInputStream fi = null;
        try {
            if (file == null || !file.exists()) {
                return null;
            }
            fi = new FileInputStream(file);
            return computeStreamMd5(fi);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(fi);
        }
    }

    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The caller's stream is wrapped but not closed here.
     */
    public static final String computeStreamMd5(InputStream s) {
        if (s == null) {
            return null;
        }
        try {
            BufferedInputStream in = new BufferedInputStream(s);
            MessageDigest digester = MessageDigest.getInstance("MD5");
            StringBuilder md5 = new StringBuilder(32);
            byte[] bytes = new byte[100 * 1024];
            int byteCount;
            while ((byteCount = in.read(bytes)) != -1) {
                digester.update(bytes, 0, byteCount);
            }
            byte[] digest = digester.digest();
            // Adding 0x100 forces three hex digits so that substring(1) keeps exactly two; byte
            // 0x0a becomes "10a" and then "0a".
            for (int i = 0; i < digest.length; i++)
                md5.append(Integer.toString((digest[i] & 0xff) + 0x100, 16)
                        .substring(1));
            return md5.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rejects null, missing, unreadable, non-regular and zero-length files.
     */
    public final static boolean isReadableFile(File file) {
        return file != null
                && file.exists()
                && file.canRead()
                && file.isFile()
                && file.length() > 0;
    }

    public static boolean canTryMerge(Context context, MergeConfig mergeConfig) {
        if (context == null
                || mergeConfig == null
                || TextUtils.isEmpty(mergeConfig.newFilePath)
                || TextUtils.isEmpty(mergeConfig.oldFilePath)
                || TextUtils.isEmpty(mergeConfig.patchMD5)
                || TextUtils.isEmpty(mergeConfig.patchPath)) {
            return false;
        }

        File patchFile = new File(mergeConfig.patchPath);
        if (!SmartUtils.isReadableFile(patchFile)) {
            return false;
        }
        if (!SmartUtils.checkFileMd5(patchFile, mergeConfig.patchMD5)) {
            return false;
        }
        // An empty store means no earlier attempt was recorded, so merging is allowed.
        String lastMergeResult = MergeResultStore.getMergeResult(context);
        if (TextUtils.isEmpty(lastMergeResult)) {
            return true;
        }
        try {
            // stored as "<patch file name>|<result>"
            String[] result = lastMergeResult.split("\\|");
            // A stored outcome for a different patch name blocks the merge. For the same name,
            // only a stored success ("1") blocks it, so failed patches can be retried.
            if (!result[0].equals(patchFile.getName())) {
                return false;
            }
            return !result[1].equals("1");
        } catch (Exception e) {
            LOG.info("canTryMerge error: " + e);
            return true;
        }
    }

    /**
     * 移动文件
     *
     * @param fromFile    源文件
     * @param toDirectory 目标文件夹，不支持移动文件夹
     * @return 移动成功则返回true，失败则返回false
     * @throws IOException
     */
    public static boolean moveFile(File fromFile, File toDirectory) throws IOException {
        // The target keeps the source's file name; an existing file there is overwritten by
        // FileOutputStream.
        File toFile = new File(toDirectory, fromFile.getName());
        FileChannel from = null;
        FileChannel to = null;
        try {
            to = new FileOutputStream(toFile).getChannel();
            from = new FileInputStream(fromFile).getChannel();
            from.transferTo(0, from.size(), to);
            from.close();
            // Cleared after closing so that the finally block does not close it twice.
            from = null;
            // The return value is the outcome of deleting the source, so a copy whose source could
            // not be removed still reports false.
            boolean deleteSuccess = fromFile.delete();
            return deleteSuccess;
        } finally {
            if (from != null) {
                from.close();
            }
            if (to != null) {
                to.close();
            }
        }
    }

}
