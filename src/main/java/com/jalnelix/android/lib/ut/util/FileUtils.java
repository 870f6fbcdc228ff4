/*
 * Reads and writes whole text files by path. readFile joins lines with "\r\n" and returns null for
 * an empty path, a path that is not a regular file, or a read error. writeFile first creates
 * missing parent directories through mkdirsForFile, which derives the parent with getParentPath.
 * It then writes or appends and reports success as a boolean.
 */
package com.jalnelix.android.lib.ut.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtils {

    public static String readFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        StringBuilder readStringBuffer = new StringBuilder("");
        if (!file.isFile()) {
            return null;
        }
        BufferedReader bread = null;
        try {
            // The reader decodes with the platform default charset.
            bread = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = null;
            int lineCount = 0;
            while ((line = bread.readLine()) != null) {
                // The separator goes before every line except the first, so "a\nb\n" reads back as
                // "a\r\nb": the trailing break is lost and every break becomes "\r\n".
                if (lineCount++ > 0) {
                    readStringBuffer.append("\r\n");
                }
                readStringBuffer.append(line);
            }
            // Closing again in finally is harmless, since closing a closed BufferedReader does
            // nothing.
            bread.close();
            return readStringBuffer.toString();
        } catch (Exception e) {
            DebugLog.e("read file error " + e);
        } finally {
            if (bread != null) {
                try {
                    bread.close();
                } catch (Exception e) {
                    DebugLog.e("close file in readFile() error " + e);
                }
            }
        }
        return null;
    }

    public static boolean writeFile(String filePath, String content, boolean isAppendContent) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        FileWriter fwriter = null;
        try {
            // The result is ignored. If the directories cannot be made, FileWriter throws and the
            // method returns false. A bare file name has no parent, so nothing is created.
            FileUtils.mkdirsForFile(filePath);
            // true appends to the file, false truncates it. A null content makes write throw,
            // which returns false.
            fwriter = new FileWriter(filePath, isAppendContent);
            fwriter.write(content);
            fwriter.close();
        } catch (Throwable e) {
            DebugLog.e("writeFile error " + e);
            return false;
        } finally {
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (Exception e) {
                    DebugLog.e("close file error " + e);
                }
            }
        }
        return true;
    }

    /**
     * True only when the parent path is non-empty and already exists as a directory or was
     * created. "name.txt" has no parent, so it gives false.
     */
    public static boolean mkdirsForFile(String filePath) {
        boolean result = false;
        String parentPath = getParentPath(filePath);
        if (!TextUtils.isEmpty(parentPath)) {
            File parentFile = new File(parentPath);
            if ((parentFile.exists() && parentFile.isDirectory()) || parentFile.mkdirs()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns everything before the last separator: "/a/b/c.txt" gives "/a/b", while "c.txt" and
     * "/c.txt" both give "". Null or empty input is returned as is.
     */
    public static String getParentPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        int lastIndxe = filePath.lastIndexOf(File.separator);
        if (lastIndxe == -1) {
            return "";
        } else {
            return filePath.substring(0, lastIndxe);
        }
    }
}
