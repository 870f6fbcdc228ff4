/*
 * Turns avatar selections into a versioned JSON string and back, reapplies a saved selection to
 * the loaded category map, and imports a zip of extra items into a category. Saved items keep only
 * what toInnerConfigJson writes, so after parsing, type and selected come back as defaults. An
 * import is staged in a timestamped folder under custom_configs/resources/<category>, validated
 * with AvatarResourceLoader.loadCategoryData, then copied up into the category folder, and the
 * staging folder is removed.
 */
package com.tencent.xmagic.avatar;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AvatarConfigUtil {
    /**
     * Null or empty input gives null; null items are skipped, so an all-null list still yields an
     * empty data array.
     */
    public static String toConfigJson(List<AvatarData> datas) {
        if (datas == null || datas.isEmpty()) {
            return null;
        }
        JsonArray itemJsonArray = new JsonArray();
        for (AvatarData item : datas) {
            if (item == null) {
                continue;
            }
            JsonObject jsonObject = item.toInnerConfigJson();
            itemJsonArray.add(jsonObject);
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("version", 0);
        jsonObject.add("data", itemJsonArray);

        return jsonObject.toString();
    }

    /**
     * Returns null on empty input, invalid JSON or a missing version; a missing data array also
     * gives null, because Gson returns null for a null element.
     */
    public static List<AvatarData> parseConfigJson(String configs) {
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        try {
            JsonObject jsonObject = new Gson().fromJson(configs, JsonObject.class);
            // The value is unused; the call only raises the NullPointerException, caught below,
            // when version is absent.
            jsonObject.get("version").getAsInt();
            JsonArray data = jsonObject.getAsJsonArray("data");
            Type itemListType = new TypeToken<List<AvatarData>>() {
            }.getType();
            return new Gson().fromJson(data, itemListType);

        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void applySelection(Map<String, List<AvatarData>> avatarDataMap, List<AvatarData> userSelectedList) {
        if (avatarDataMap == null || avatarDataMap.isEmpty()) {
            return;
        }
        if (userSelectedList == null || userSelectedList.isEmpty()) {
            return;
        }

        for (AvatarData user : userSelectedList) {
            List<AvatarData> category = avatarDataMap.get(user.category);

            if (category == null || category.isEmpty()) {
                continue;
            }
            for (AvatarData item : category) {
                // Selectors are exclusive per category: with items a, b and c and a saved b, only
                // b stays selected, and a later selection in the same category overrides an
                // earlier one.
                if (item.type == AvatarData.TYPE_SELECTOR) {
                    if (item.id.equals(user.id)) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                } else if (item.type == AvatarData.TYPE_SLIDER) {
                    if (item.id.equals(user.id)) {
                        // The saved JsonObject is assigned, not copied, so both items share one
                        // instance.
                        item.value = user.value;
                    }
                }
            }
        }
    }

    /**
     * Result codes: 1000 for an empty argument or a path not ending in zip in any case (x.ZIP
     * passes), 1001 when path is not a directory, 1002 when the archive is missing, 1003 when
     * staging or extraction fails or leaves nothing, 1005 when no items load, then 0 or 1004 from
     * the move.
     */
    public static Pair<Integer, List<AvatarData>> importZipResource(String path, String category, String zipPath) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(category) || TextUtils.isEmpty(zipPath) || !zipPath.toLowerCase(Locale.getDefault()).endsWith("zip")) {
            return new Pair<>(1000, null);
        }
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return new Pair<>(1001, null);
        }
        File zipFile = new File(zipPath);
        if (!zipFile.exists() || !zipFile.isFile()) {
            return new Pair<>(1002, null);
        }
        // The timestamp gives each import its own staging folder; its parent, the category folder,
        // is the final destination.
        File unzipDir = new File(path + File.separator + "custom_configs" + File.separator + "resources" + File.separator + category + File.separator + System.currentTimeMillis());
        unzipDir.mkdirs();
        boolean copySuccess = FileUtil.copyFile(zipPath, unzipDir.getAbsolutePath());
        if (!copySuccess) {
            FileUtil.deleteFiles(unzipDir);
            return new Pair<>(1003, null);
        }
        boolean unzipSuccess = FileUtil.unzipFile(unzipDir.getAbsolutePath(), zipFile.getName());
        if (!unzipSuccess) {
            FileUtil.deleteFiles(unzipDir);
            return new Pair<>(1003, null);
        }
        // The archive-named file inside the staging folder is removed before listing, so it is not
        // treated as an extracted entry.
        FileUtil.deleteFiles(new File(unzipDir.getAbsolutePath() + File.separator + zipFile.getName()));
        File[] files = unzipDir.listFiles();
        if (files == null || files.length == 0) {
            FileUtil.deleteFiles(unzipDir);
            return new Pair<>(1003, null);
        }
        // files was listed before this deletion and may still contain __MACOSX, which
        // moveExtractedFiles skips by name.
        File macOSX = new File(unzipDir + File.separator + "__MACOSX");
        if (macOSX.exists()) {
            FileUtil.deleteFiles(macOSX);
        }

        // Loading from the staging folder means a bad archive fails here without touching the
        // existing category folder.
        List<AvatarData> targetDatas = AvatarResourceLoader.loadCategoryData(new Gson(), unzipDir, category);
        if (targetDatas == null || targetDatas.size() == 0) {
            FileUtil.deleteFiles(unzipDir);
            return new Pair<>(1005, null);
        }

        return moveExtractedFiles(files, unzipDir, targetDatas);
    }

    private static Pair<Integer, List<AvatarData>> moveExtractedFiles(File[] files, File unzipDir, List<AvatarData> targetDatas) {
        boolean copySuccess = true;
        for (File item : files) {
            if (item.isFile()) {
                boolean success = FileUtil.copyFile(item.getAbsolutePath(), unzipDir.getParent() + File.separator + item.getName());
                if (!success) {
                    copySuccess = false;
                }
            } else if (item.isDirectory() && !item.getName().equals("__MACOSX")) {
                // A same-named item folder is deleted first, so an import replaces an existing
                // item instead of merging into it.
                File exists = new File(unzipDir.getParent() + File.separator + item.getName());
                if (exists.exists() && exists.isDirectory()) {
                    FileUtil.deleteFiles(exists);
                }
                try {
                    FileUtil.copyFolder(item.getAbsolutePath(), unzipDir.getParent() + File.separator + item.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    copySuccess = false;
                }
            }
        }
        // Staging is removed even after a failed copy, and entries already copied stay in the
        // category folder when 1004 is returned.
        FileUtil.deleteFiles(unzipDir);
        if (copySuccess) {
            return new Pair<>(0, targetDatas);
        }

        return new Pair<>(1004, null);
    }


}
