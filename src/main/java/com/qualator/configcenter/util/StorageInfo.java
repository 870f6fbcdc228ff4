/*
 * Reports storage capacity as text and renders stack traces for the config center. getStorageInfo
 * asks the two stats methods for figures. Each of them builds a StatFs for a directory and hands
 * it to readStats, which multiplies block counts by block size into a {total, available} byte
 * pair. A null pair becomes an error label in the returned four-element array.
 * getAllStackInformation stands apart: it turns a throwable and its cause chain into one
 * size-capped string.
 */
package com.qualator.configcenter.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class StorageInfo {
    public static Logger logger = LoggerFactory.getLogger("ConfigCenter");

    /**
     * Returns label and value in the order root, then external; each value reads "available
     * Bytes/total Bytes" from indexes 1 and 0, so {8000, 3000} yields "3000Bytes/8000Bytes".
     */
    public static String[] getStorageInfo(){
        long[] rootInfo = getRootDirectoryStats();
        long[] externalInfo = getExternalStorageStats();
        return new String[]{
                "读取RootDirectory",
                (rootInfo == null)? "读取RootDirectory出错" : rootInfo[1] +"Bytes/"+rootInfo[0]+"Bytes",
                "读取ExternalStorageDirectory",
                (externalInfo == null)? "读取ExternalStorageDirectory出错" : externalInfo[1] +"Bytes/"+externalInfo[0]+"Bytes"
        };
    }

    /**
     * 内存RootDirectory状态获取
     *
     * @return 总大小, 可用大小
     */
    public static long[] getRootDirectoryStats() {
        // Both stats methods return null unless external storage reports MEDIA_MOUNTED, so the
        // root figures are also missing when external storage is unmounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getRootDirectory();
            StatFs stat = new StatFs(path.getPath());
            return readStats(stat);
        }
        return null;
    }

    /**
     * SD卡状态获取
     *
     * @return 总大小, 可用大小
     */
    public static long[] getExternalStorageStats() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            return readStats(stat);
        }
        return null;
    }

    /**
     * java实现df命令，JAVA实现查看硬盘空间
     * @param stat 存储信息类
     * @return 总大小, 可用大小
     */
    static long[] readStats(StatFs stat) {
        // The sizes are held as long before multiplying, so a total over 2 GB does not wrap; for
        // example 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        // 总空间
        long totalSize = totalBlocks * blockSize;
        // The GB figure uses integer division by 1024^3, so 4,096,000,000 bytes logs as 3 GB.
        Log.d("CPP", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + totalSize + "kB " + totalSize / (1024 * 1024 * 1024) + "GB");

        long availableSize = availableBlocks * blockSize;
        Log.d("CPP", "可用的block数目：:" + availableBlocks + ",剩余空间:" + availableSize + "KB " + availableSize / (1024 * 1024 * 1024) + "GB\n");
        return new long[]{totalSize, availableSize};
    }

    public static String getAllStackInformation(Throwable e) {
        try {
            StringWriter out = new StringWriter();
            PrintWriter pw = new PrintWriter(out);
            // printStackTrace writes the trace into pw; the loop then writes each cause's own
            // trace in turn until getCause returns null.
            e.printStackTrace(pw);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }

            // Closing the PrintWriter flushes it, so out holds the full text before toString is
            // called.
            pw.close();
            String stacktrace = out.toString();//获取堆栈信息

            // The size is measured in bytes of the default charset against 950 × 1024 = 972,800;
            // when it is over, the string is cut to at most 972,799 characters.
            if (stacktrace.getBytes().length > 950 * 1024) {//字串过大时，先截取最前面部分
                stacktrace = stacktrace.substring(0, Math.min(stacktrace.length(), 950 * 1024 - 1));
            }
            return stacktrace;
        } catch (Throwable ex) {
            logger.error("getAllStackInformation: class CrashLog.java - method getAllStackInformation(Throwable) catch error " + ex.getMessage());
            return "unknown: get stack information error";
        }

    }
}
