/*
 * Static helpers for image files in app storage. One set names and writes JPEG bitmaps into a
 * bitmap folder under the internal files directory. The other creates empty temp files in a folder
 * under the cache directory that is marked with .nomedia. Every path starts from the app context
 * that WDLiveApp holds statically.
 */
package com.peltevan.direct.library.librarybase.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.peltevan.direct.application.WDLiveApp;
import com.qualator.framework.annotation.Export;

import java.io.File;
import java.io.FileOutputStream;

@Export
public class FileUtil2 {

    private static com.fenvolin.lib.log.Logger logger = com.fenvolin.lib.log.LoggerFactory.getLogger("MTFilesUtils");

    private static int fileCounter = 0;

    public static String getBitmapDir() {
        return WDLiveApp.WDLiveAppContext.getFilesDir() + File.separator + "MT_Dir" + File.separator + "bitmap";
    }

    /**
     * The counter and the time are added as numbers before the suffix is appended: counter 2 and
     * time 1000 give "1002.jpg".
     */
    public static String nextFileName() {
        fileCounter++;
        return fileCounter + System.currentTimeMillis() + ".jpg";
    }

    public static String nextFilePath() {
        return getBitmapDir() + File.separator + nextFileName();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns the absolute path only if the file
     * exists afterwards. Any Throwable, including one from compress or close, yields null.
     */
    public static String saveBitmap(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            com.fenvolin.wdutils.IoUtils.createFile(file);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
            } finally {
                fos.close();
            }

            if (file.exists()) {
                return file.getAbsolutePath();
            }

            return null;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 返回临时文件.
     *
     * @param extName 扩展名，如 .jpeg
     */
    public static File createTempFile(String extName) {
        // The result is null when no cache root is found or when an error occurs before the File
        // object is made. A later failure to create the file is swallowed and the File is still
        // returned.
        File picFile = null;
        if (TextUtils.isEmpty(extName)) {
            extName = ".jpg"; // 默认图片扩展名
        }
        try {
            String rootPath = getCacheRoot();
            if (TextUtils.isEmpty(rootPath)) {
                // 取不到缓存目录，则返回.
                return null;
            }
            //取得临时文件路径，文件夹路径
            String tmpPath = rootPath + File.separator + getTempDirName();
            //如果不存在，就创建，临时文件
            File tmpDirFile = new File(tmpPath);
            if (!tmpDirFile.exists()) {
                tmpDirFile.mkdirs();
            }
            //最为保险地创建.nomedia文件阻止放在相冊裏面显示.
            File cacheFile = new File(tmpDirFile, ".nomedia");
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            //按照当前的时间戳+后缀名=某个文件
            String picPath = tmpPath + File.separator + System.currentTimeMillis() + extName;
            picFile = new File(picPath);
            try {
                picFile.delete();
                if (!picFile.exists()) {
                    picFile.createNewFile();
                }
            } catch (Throwable e) { //noop
            }
        } catch (Throwable ignored) {
        }

        return picFile;
    }

    /**
     * 临时图片目录名.
     */
    public static String getTempDirName() {
        // Two-level directory: "peltevan_" then "tmpPic".
        return "peltevan_" + File.separator + "tmpPic";
    }

    /**
     * Uses the external cache directory and falls back to the internal files directory when that
     * is null. On an exception it returns the empty string, which createTempFile treats as having
     * no root.
     */
    private static String getCacheRoot() {
        String ret = "";
        try {
            File cacheRoot = WDLiveApp.WDLiveAppContext.getExternalCacheDir();
            String absolutePath;
            if (cacheRoot != null) {
                absolutePath = cacheRoot.getAbsolutePath();
            } else {
                absolutePath = WDLiveApp.WDLiveAppContext.getFilesDir().getAbsolutePath();
            }
            ret = absolutePath;
        } catch (Exception e) {
            logger.debug("e=" + e + ":message=" + e.getMessage());
        }
        return ret;
    }


}
