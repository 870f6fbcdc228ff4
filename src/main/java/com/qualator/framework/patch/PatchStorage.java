/*
 * Persists the single patch record under one key in a private preferences file and derives each
 * patch's on-disk paths from its md5, laid out as patch dir, package name, md5, then patch.apk and
 * the opt directory. Each edit uses commit, so it is written synchronously before returning.
 */
package com.qualator.framework.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;

import java.io.File;

@Export
public final class PatchStorage {

    public static void clearPatchInfo(Context context) {
        SharedPreferences sharedPreferences = preferences(context);
        // Wipes every key in the patch preferences file, not only the patch record.
        sharedPreferences.edit().clear().commit();
    }

    public static PatchManager.PatchInfo getPatchInfo(Context context) {
        SharedPreferences sharedPreferences = preferences(context);
        // A missing key returns the empty default and thus null; a malformed value also ends as
        // null through fromJson.
        String json = sharedPreferences.getString("patch_info", "");
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        return PatchManager.PatchInfo.fromJson(json);
    }

    public static void savePatchInfo(Context context, PatchManager.PatchInfo patchInfo) {
        SharedPreferences sharedPreferences = preferences(context);
        // Overwrites any previous record, so only one patch is tracked at a time.
        sharedPreferences.edit().putString("patch_info", patchInfo.toJson()).commit();
    }

    public static void removePatchInfo(Context context) {
        SharedPreferences sharedPreferences = preferences(context);
        sharedPreferences.edit().remove("patch_info").commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("patch", Context.MODE_PRIVATE);
    }

    public static String getPatchDir(Context context, PatchManager.PatchInfo patchServerInfo) {
        // A null md5 yields a directory literally named null.
        String dirName = context.getDir("patch", Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator
                + context.getPackageName()
                + File.separator
                + patchServerInfo.md5;
        File file = new File(dirName);
        // Created on every lookup, so even path queries for deletion create the directory first.
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirName;
    }

    public static String getOptDir(Context context, PatchManager.PatchInfo patchServerInfo) {
        // Only the md5 parent is created here; the opt subdirectory itself is made by
        // PatchInstaller.
        return getPatchDir(context, patchServerInfo)
                + File.separator
                + "opt";
    }

    public static String getPatchFile(Context context, PatchManager.PatchInfo patchServerInfo) {
        // The patch file path is fixed per md5, so a reinstall of the same md5 overwrites it.
        return getPatchDir(context, patchServerInfo)
                + File.separator
                + "patch.apk";
    }
}
