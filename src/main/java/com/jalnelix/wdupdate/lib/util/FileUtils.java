/*
 * Helpers for the files the update flow keeps on disk. They delete the downloaded patch and merged
 * APK, find the installed APK, merge a patch into a new APK, run chmod as a separate process,
 * check free space and close streams. The names match AppUtils: update.df is the patch and
 * update.apk is the full package, both in AppUtils.getApkDirPath(). mergePatch uses the installed
 * APK from getSourceApkPath as the old file and targets AppUtils.getUpdateFile(false) for the
 * result.
 */
package com.jalnelix.wdupdate.lib.util;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.jalnelix.android.lib.supdate.MergeConfig;
import com.jalnelix.android.lib.supdate.MergeLauncher;
import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 工具类
 */
public class FileUtils {

    /**
     * 删除增量更新生成的目标文件和差异文件
     */
    public static void deleteUpdateFiles() {
        //新文件路径
        String targetPatchFilePath = AppUtils.getApkDirPath() + File.separator + "update.apk";
        //差异文件路径
        String patchFilePath = AppUtils.getApkDirPath() + File.separator + "update.df";
        // These names repeat the ones built by AppUtils.getUpdateFile, so the two must change
        // together.
        File patchFile = new File(patchFilePath);
        File apkFile = new File(targetPatchFilePath);
        if (patchFile.exists()) {
            patchFile.delete();
        }
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }

    /**
     * 获取原始apk路径
     *
     * @return
     */
    public static String getSourceApkPath() {
        String pkg = UpdateContext.getInstance().getContext().getPackageName();
        // Returns null when the package name is empty or when the package cannot be found.
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            //原始apk的路径
            return UpdateContext.getInstance().getContext().getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.logException(exception);
        }
        return null;
    }

    /**
     * 合并新旧文件
     * 原始apk 和差异文件合并生成新的Apk文件
     *
     * @param patchFile
     * @param updateInfo
     */
    public static boolean mergePatch(File patchFile, DownloadInfo updateInfo) {

        // Without the installed APK there is nothing to apply the patch to, so the merge stops
        // with false.
        String sourceApkPath = FileUtils.getSourceApkPath();

        if (TextUtils.isEmpty(sourceApkPath)) {
            Logger.error("getSourceApkPath empty");
            return false;
        }

        // The whole installed APK is hashed even when logging is off, because the argument string
        // is built before Logger checks debug mode.
        Logger.info("source apk md5 is " + Md5Utils.getFileMd5(sourceApkPath));

        // The patch MD5 comes from the DownloadInfo, and the output path is update.apk in the apk
        // directory.
        MergeConfig config = new MergeConfig.Builder()
                //差异包的路径
                .setPatchPath(patchFile.getPath())
                //差异包的MD5
                .setPatchMD5(updateInfo.patchMd5)
                //源apk
                .setOldFilePath(sourceApkPath)
                //目标apk路径
                .setNewFilePath(AppUtils.getUpdateFile(false).getAbsolutePath())
                .build();

        Logger.info("start merge");
        return MergeLauncher.tryStartMerge(UpdateContext.getInstance().getContext(), config);
    }

    /**
     * 赋予文件读（r）、执行（x）权限，写（w）权限只保留给文件所有者
     * 0755是权限掩码,表示任何用户都可以在 file 文件上进行读、执行操作，只有所有者可以写。
     * 如果是读取别人的 file 文件,必须赋予该全局读权限。否则,会报文件不存在或无权限读取错误
     *
     * @param file 文件
     */
    public static void grantFilePermission(File file) {
        // Runs as a separate process; exec returning does not mean chmod succeeded, so the success
        // log only means it ran to completion.
        String command = "chmod 755 " + file.getAbsolutePath();
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(command);
            try {
                // Waiting lets chmod finish before the caller goes on. The finally block closes
                // all three process streams and destroys the process, even when the wait is
                // interrupted.
                process.waitFor();
            } finally {
                process.getOutputStream().close();
                process.getInputStream().close();
                process.getErrorStream().close();
                process.destroy();
            }
            Logger.info(String.format("%s get permission successful", file.getAbsolutePath()));
        } catch (Exception e) {
            Logger.error(String.format("%s get permission error", file.getAbsolutePath()));
            Logger.logException(e);
        }
    }

    /**
     * 判断内部存储空间是否够用
     *
     * @return 是否够用
     */
    public static boolean hasEnoughSpace() {
        // 40 * 1024 * 1024 = 41,943,040 bytes (40 MiB). Free space must be strictly greater,
        // measured on the partition that holds the files dir.
        return UpdateContext.getInstance().getContext().getFilesDir().getUsableSpace() > (40 * 1024 * 1024);
    }

    /**
     * Each non-null stream is closed on its own and close failures are swallowed, so one failed
     * close does not skip the other.
     */
    public static void closeQuietly(InputStream is, FileOutputStream fos) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                // ignore
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * A null or empty URL gives ''. Otherwise URLUtil guesses the name from the URL, with the
     * URL's extension passed as the type hint.
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            String suggestedFilename = URLUtil.guessFileName(url, "", MimeTypeMap.getFileExtensionFromUrl(url));
            return suggestedFilename;
        }
    }
}
