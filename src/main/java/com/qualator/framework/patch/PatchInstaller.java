/*
 * Installs a patch file into its storage directory and pre-optimizes it. A downloaded file is
 * copied to the md5-named patch path, its signature is verified, its optimization directory is
 * emptied, and a throwaway DexClassLoader is built to produce the optimized output.
 * onDownloadComplete records the outcome in PatchStorage through dexOpted, enabled and the app
 * version code, which PatchManager.apply reads on the next start to decide whether to inject the
 * patch.
 */
package com.qualator.framework.patch;

import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.BundleVerifier;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.bundle.BundleFileUtils;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Dex2oatController;
import com.qualator.framework.runtime.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 补丁安装工具类<br/>
 */
@Export
public class PatchInstaller {

    static final Logger logger = Logger.forTag("patch");

    /**
     * Static and never reset here; set only when a patch installs successfully and the process
     * keeps running.
     */
    public static boolean patchApplied = false;

    /**
     * 已下载文件安装
     */
    public static boolean installDownloadedPatch(Context context, PatchManager.PatchInfo patch, File downloadedFile) {
        // 重命名文件
        if (!BundleFileUtils.copyFile(downloadedFile, new File(PatchStorage.getPatchFile(context, patch)))) {
            logger.error("download patch file success but rename error[patch:" + patch.md5);
            return false;
        }
        // installPatch reads from the storage path, not the downloaded file, so the copy must
        // succeed first.
        boolean success = installPatch(context, patch);
        // 删除下载多余的文件
        deleteQuietly(downloadedFile);
        // The downloaded copy is deleted whether or not installation succeeded; only the stored
        // copy remains.
        return success;
    }

    /**
     * 安装补丁
     */
    public static boolean installPatch(Context context, PatchManager.PatchInfo patch) {

        // The path lives under the md5-named directory, which getPatchFile creates if missing.
        File patchFile = new File(PatchStorage.getPatchFile(context, patch));
        // 检查补丁文件是否存在
        if (!patchFile.exists()) {
            return false;
        }

        // 检查补丁文件签名是否有效
        if (!BundleVerifier.verifySignature(patchFile)) {
            // An unsigned or wrongly signed file fails installation without touching the
            // optimization directory.
            return false;
        }

        // 补丁的dex优化目录
        File dexOptDir = new File(PatchStorage.getOptDir(context, patch));
        // The directory is created first so the clearing below and the class loader's output have
        // a place to go.
        if (!dexOptDir.exists()) {
            //create dexOpt dir
            dexOptDir.mkdirs();
        }
        // 清空补丁优化目录
        BundleFileUtils.deleteDirectory(dexOptDir, false);
        // Re-checks the source file after the optimization directory has been emptied, before
        // optimizing it.
        if (!patchFile.exists()) {
            // 补丁文件已不存在
            return false;
        }

        // Starts optimistic and becomes false if no optimized output appears or the switch was
        // turned off.
        boolean dex2oatSuccess = true;

        // 打开dex2oat开关
        Dex2oatController.setDex2oatEnabled(true);

        // 调用此构造方法会触发补丁的dex2oat过程
        DexClassLoader dexClassLoader = new DexClassLoader(
                patchFile.getAbsolutePath(),
                dexOptDir.getAbsolutePath(),
                dexOptDir.getAbsolutePath(),
                ClassLoader.getSystemClassLoader());
        // Success is judged only by the directory having at least one entry afterwards; its
        // contents are not inspected.
        String[] optimizedDirectoriesArray = dexOptDir.list();
        if (optimizedDirectoriesArray == null || optimizedDirectoriesArray.length <= 0
                || !Dex2oatController.isDex2oatEnabled()) {
            dex2oatSuccess = false;
        }

        if (dex2oatSuccess) {
            logger.debug("installed patch success -" + dexClassLoader);
        } else {
            logger.error("perform DexOpt operations when applying a patch");
            Monitor.reportVerbose("perform DexOpt operations when applying a patch.");
        }
        return dex2oatSuccess;
    }

    private static void deleteQuietly(File target) {

        try {
            if (target.exists()) {
                target.delete();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The context argument is used for saving and version lookup, while installation itself runs
     * with the host application context.
     */
    static void onDownloadComplete(Context context, final PatchManager.PatchServerInfo patchServerInfo, File downloadedFile) {

        if (downloadedFile != null && downloadedFile.exists()) {
            // 安装已下载的补丁
            boolean success = installDownloadedPatch(HostContext.application, patchServerInfo, downloadedFile);
            if (success) {
                Monitor.reportPatchRollback(patchServerInfo);
            } else {
                Monitor.reportPatchDeleted(patchServerInfo);
            }
            // dex2oat开启时安装失败则禁用补丁
            if (!success && Dex2oatController.isDex2oatEnabled()) {
                patchServerInfo.enabled = false;
            }
            // 记录安装结果并保存补丁信息
            patchServerInfo.dexOpted = success;
            // Storing the current version code lets apply discard this patch after an app upgrade.
            patchServerInfo.applyVersionCode = AppUtils.getVersionCode(context);
            PatchStorage.savePatchInfo(context, patchServerInfo);
            // 安装成功：应用不在前台且需要重新编译时退出应用，否则标记补丁已应用
            if (success && Dex2oatController.isDex2oatEnabled()) {
                // After a successful install, a background app needing recompilation is exited;
                // otherwise the process keeps running and only the flag records success.
                if (!AppUtils.isAppForeground(context) && Dex2oatController.needsRecompile(context)) {
                    AppUtils.exitApplication();
                } else {
                    patchApplied = true;
                }
            }
        } else {
            logger.error("Although the callback succeeded, but the file does not exist");
        }

    }
}
