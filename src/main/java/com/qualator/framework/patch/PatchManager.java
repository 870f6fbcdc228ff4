/*
 * Decides at app start whether a stored patch should be injected and does so. apply reads the
 * saved PatchInfo and either removes it, discards it after an app version change, skips it when it
 * is disabled or not pre-optimized, or hands the patch file to ClassLoaderPatcher with patch-first
 * ordering. All failures are logged and swallowed so startup continues. PatchInfo is the
 * JSON-serialized record shared with PatchStorage and PatchInstaller.
 */
package com.qualator.framework.patch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.monitor.Monitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补丁管理器<br/>
 */
@Export
public class PatchManager {

    /**
     * Lazily created singleton; the context passed on the first call is kept for all later
     * callers.
     */
    private static PatchManager instance;

    private Context context;

    /**
     * Set only after applyPatch returns, which includes the case where applyPatch logged a failure
     * without throwing.
     */
    private PatchInfo appliedPatch;

    private PatchManager(Context c) {

        this.context = c;
    }

    public static PatchManager getInstance(Context context) {

        // The check and creation are not synchronized, so the first call should happen on one
        // thread.
        if (instance == null) {
            instance = new PatchManager(context);
        }
        return instance;
    }

    /**
     * 应用补丁
     */
    public void apply() {
        // Any Throwable below is caught so a broken patch record cannot crash startup.
        try {
            PatchInfo patchInfo = PatchStorage.getPatchInfo(context);
            // 无补丁信息
            if (patchInfo == null) {
                Log.d("patch", "There is no patch to apply");
                return;
            }

            // 删除补丁
            if (patchInfo.shouldRemove) {
                // Only the stored record key is removed here, unlike the version-change path which
                // clears all preferences.
                PatchStorage.removePatchInfo(context);
                // also delete the corresponding patch directory
                File patchDir = new File(PatchStorage.getPatchDir(context, patchInfo));
                // getPatchDir creates the directory if missing, so it may be created and then
                // deleted at once.
                deleteDirectory(patchDir, true);
                Log.d("patch", "patch rollback");
                return;
            }
            Log.d("patch", "current patch-" + patchInfo.toString());
            int currentApkVersion = getAppVersionCode(context);
            // A zero on either side means unknown and skips the check; e.g. stored 12 against
            // current 13 deletes the patch, while stored 0 keeps it.
            if (patchInfo.applyVersionCode != 0 && currentApkVersion != 0 && currentApkVersion != patchInfo.applyVersionCode) {
                Log.d("patch", "Delete patch because app upgrade");

                File patchDir = new File(PatchStorage.getPatchDir(context, patchInfo));
                deleteDirectory(patchDir, true);
                // Clears the whole preferences file, not just the patch record.
                PatchStorage.clearPatchInfo(context);
                return;
            }

            // Both flags are written by PatchInstaller after optimization; a patch that failed to
            // pre-optimize is never injected.
            if (!patchInfo.enabled || !patchInfo.dexOpted) {
                Log.e("patch", "can't apply patch, enabled:" + patchInfo.enabled + ",dexOpted:" + patchInfo.dexOpted);
                return;
            }

            // The patch is injected on every start that passes the checks above.
            applyPatch(context, patchInfo);
            appliedPatch = patchInfo;
        } catch (Throwable e) {
            Log.e("patch", "apply hot patch error", e);
        }
    }

    /**
     * Uses the same storage layout as PatchInstaller to find the patch file and its optimization
     * directory.
     */
    private void applyPatch(Context context, PatchInfo info) {

        // 还不存在此补丁
        File patchFile = new File(PatchStorage.getPatchFile(context, info));
        if (!patchFile.exists()) {
            Log.e("patch", "can't apply patch, patch file not exist");
            return;
        }
        File dexOptDir = new File(PatchStorage.getOptDir(context, info));

        try {
            List<File> patchFiles = new ArrayList<File>();
            // A single-file list is passed with first set to true, so patch classes take
            // precedence over same-named app classes.
            patchFiles.add(patchFile);
            // 将补丁dex文件安装到系统classLoader
            ClassLoaderPatcher.installPatch(context.getClassLoader(), dexOptDir, patchFiles, true);
            Log.d("patch", "apply patch success , patch: " + info.md5);
        } catch (Exception e) {
            // Injection errors are reported and logged but not rethrown, so apply still records
            // appliedPatch.
            Monitor.reportVerbose("install patch error:" + e.getMessage());
            Log.e("patch", "install patch when app start error", e);
        }
    }

    /**
     * Recursively deletes children; with deleteSelf false the root directory is kept and emptied.
     * A missing path counts as success.
     */
    private static boolean deleteDirectory(File fileOrDirectory, boolean deleteSelf) {
        try {
            if (fileOrDirectory == null || !fileOrDirectory.exists()) {
                return true;
            }
            File[] children = fileOrDirectory.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteDirectory(children[i], true);
                } else {
                    children[i].delete();
                }
            }
            // Only the result of deleting the root is returned; failures deleting children are not
            // reflected.
            if (deleteSelf) {
                return fileOrDirectory.delete();
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("patch", "delete directory error", e);
        }
        return false;
    }

    /**
     * 获取应用版本号
     */
    private static int getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("patch", "obtain app version error", e);
        }
        // Returns 0 when the package lookup fails, which apply treats as an unknown version.
        return 0;
    }

    @Export
    public static class PatchInfo {
        public String md5;
        /**
         * Defaults to true here, but fromJson sets it false when the key is absent.
         */
        public boolean enabled = true;
        public int applyVersionCode;
        public boolean shouldRemove;
        public boolean dexOpted;

        public String toJson() {
            JSONObject object = new JSONObject();
            try {
                // A null or empty md5 is stored as an empty string.
                object.put("md5", TextUtils.isEmpty(md5) ? "" : md5);
                object.put("enabled", enabled);
                object.put("applyVersionCode", applyVersionCode);
                object.put("shouldRemove", shouldRemove);
                object.put("dexOpted", dexOpted);
            } catch (JSONException e) {
                // ignore
            }
            return object.toString();
        }

        public static PatchInfo fromJson(String string) {
            try {
                JSONObject object = new JSONObject(string);
                PatchInfo patchInfo = new PatchInfo();
                patchInfo.md5 = object.optString("md5");
                // optBoolean returns false for a missing key, so a record without enabled or
                // dexOpted is never applied.
                patchInfo.enabled = object.optBoolean("enabled");
                patchInfo.applyVersionCode = object.optInt("applyVersionCode");
                patchInfo.shouldRemove = object.optBoolean("shouldRemove");
                patchInfo.dexOpted = object.optBoolean("dexOpted");
                return patchInfo;
            } catch (Exception e) {
                // ignore
            }
            // Malformed JSON yields null, which getPatchInfo passes on as no patch.
            return null;
        }

        @Override
        public String toString() {
            // Omits shouldRemove and dexOpted.
            return "applyVersionCode:" + applyVersionCode + ",enabled:" + enabled + ", md5:" + md5;
        }
    }

    /**
     * Adds no fields; instances serialize and are stored exactly like PatchInfo.
     */
    @Export
    public static class PatchServerInfo extends PatchInfo {

    }

}
