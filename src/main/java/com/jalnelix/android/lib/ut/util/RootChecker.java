/*
 * Decides once per process whether the device looks rooted. checkRoot runs its heuristics in a
 * fixed order, the answer is cached in isRooted, and rootReason records the first check that
 * fired. The checks read Build.TAGS, test fixed file paths, and run commands through
 * execAndReadLines, where any output line counts as a hit. getMacAddress is separate from the
 * checks and only returns its field.
 */
package com.jalnelix.android.lib.ut.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootChecker {
    /**
     * Null means not checked yet. volatile makes the cached answer visible to all threads, though
     * two threads may both compute it the first time.
     */
    private static volatile Boolean isRooted;
    /**
     * Stays "" when no check fires; each check sets it before returning true.
     */
    private static volatile String rootReason = "";
    private static volatile String macAddress;


    /**
     * Sets the field to a fixed string when it is empty, so the result is never empty.
     */
    public static String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "02:00:00:00:00:00";
        }
        return macAddress;
    }


    /**
     * A Throwable during the checks caches false, so later calls do not retry.
     */
    public static boolean isRooted() {
        if (isRooted != null) {
            return isRooted;
        }
        try {
            isRooted = checkRoot();
            return isRooted;
        } catch (Throwable t) {
            t.printStackTrace();
            isRooted = false;
            return isRooted;
        }
    }


    /**
     * Stops at the first check that succeeds, so the order decides rootReason: a test-keys build
     * reports "debug" even if su is also present.
     */
    static boolean checkRoot() {
        if (checkTestKeys()) {
            rootReason = "debug";
            return true;
        }

        if (checkSuperuserApk()) {
            rootReason = "superuser";
            return true;
        }

        if (checkSuPaths()) {
            rootReason = "su_path";
            return true;
        }

        if (checkWhichSu()) {
            rootReason = "su_with";
            return true;
        }

        if (checkBusybox()) {
            rootReason = "busybox";
            return true;
        }

        return false;
    }


    //检测系统的build标签是否包含 test-keys
    static boolean checkTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }


    static boolean checkSuperuserApk() {
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    //检测/system/bin等路径下是否有su文件
    static boolean checkSuPaths() {
        // Each entry ends in "/", so appending "su" gives paths like "/system/xbin/su".
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < paths.length; i++) {
                String filePath = paths[i] + "su";
                File file = new File(filePath);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * True whenever the command prints at least one line. When which is missing, su is not found,
     * or execution throws, execAndReadLines gives null and this returns false.
     */
    static boolean checkWhichSu() {
        String[] cmd = {"which", "su"};
        ArrayList<String> arrayList = execAndReadLines(cmd);
        return arrayList != null;
    }


    /**
     * Same rule for this command: any stdout line counts as a hit.
     */
    static synchronized boolean checkBusybox() {
        String[] cmd = {"busybox", "df"};
        try {
            ArrayList<String> arrayList = execAndReadLines(cmd);
            if (arrayList != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the command directly, not through a shell, and reads stdout to the end; stderr is never
     * read. Returns null when nothing was printed or anything threw. In finally, the reader is
     * closed and the process destroyed whenever each was created.
     */
    static ArrayList<String> execAndReadLines(String[] commands) {
        BufferedReader bReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(commands);
            bReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            ArrayList<String> lineList = new ArrayList<>();
            String line;
            while ((line = bReader.readLine()) != null) {
                lineList.add(line);
            }
            if (lineList.size() == 0) {
                return null;
            }
            return lineList;
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

}
