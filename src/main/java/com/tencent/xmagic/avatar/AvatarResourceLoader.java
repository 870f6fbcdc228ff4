/*
 * Reads avatar resources under <root>/custom_configs, where each directory in resources is one
 * category and feature.json lists per-category features. loadAvatarCategories walks the category
 * folders and hands each to loadCategoryData, which accepts either one JSON file for the whole
 * category or one folder per item holding config.json. filterValidData then drops items whose
 * entity or action is missing or whose texture, mesh or material files are found neither as given
 * nor under the root.
 */
package com.tencent.xmagic.avatar;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.xmagic.AvatarAction;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.light.utils.LightLogUtil;

public class AvatarResourceLoader {
    public static final String LOG_TAG = "com.tencent.xmagic.avatar.a";

    /**
     * Returns null when the root or its resources folder is missing or empty; otherwise a
     * LinkedHashMap in listFiles order, which the JDK does not sort, leaving out categories with
     * no items, so it can be empty.
     */
    public static Map<String, List<AvatarData>> loadAvatarCategories(String avatarResNamePath) {
        if(TextUtils.isEmpty(avatarResNamePath) || !new File(avatarResNamePath).exists()) {
            return null;
        }

        String resourcePath = getResourcesPath(avatarResNamePath);
        File resourceDir = new File(resourcePath);
        if (!resourceDir.exists()) {
            return null;
        }

        File[] files = resourceDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        Map<String, List<AvatarData>> avatarDataMap = new LinkedHashMap<>();
        Gson gson = new Gson();
        for (File file : files) {
            if (file == null) {
                continue;
            }
            // Plain files return null from listFiles, so only non-empty directories become
            // categories.
            File[] categoryFiles = file.listFiles();
            if (categoryFiles == null || categoryFiles.length == 0) {
                continue;
            }
            String category = file.getName();
            List<AvatarData> items = loadCategoryData(gson, file, category);
            if (items == null || items.isEmpty()) {
                continue;
            }
            avatarDataMap.put(category, items);
        }
        //  把发色放在最后一个
        List<AvatarData> hairColors = avatarDataMap.remove(AvatarCategory.HAIR_COLOR);
        if (hairColors != null && hairColors.size() > 0) {
            avatarDataMap.put(AvatarCategory.HAIR_COLOR, hairColors);
        }

        return avatarDataMap;
    }

    /**
     * Returns null when the root is missing or feature.json is empty or parses to null; a repeated
     * category keeps its last entry, and the HashMap has no order.
     */
    public static Map<String, List<AvatarFeature>> loadFeatures(String avatarResNamePath) {
        if(TextUtils.isEmpty(avatarResNamePath) || !new File(avatarResNamePath).exists()) {
            return null;
        }

        String filePath;
        // The separator is added only when absent, so /sdcard/avatar and /sdcard/avatar/ both give
        // /sdcard/avatar/custom_configs/feature.json.
        if (avatarResNamePath.endsWith(File.separator)) {
            filePath = avatarResNamePath + "custom_configs" + File.separator + "feature" + ".json";
        } else {
            filePath = avatarResNamePath + File.separator + "custom_configs" + File.separator + "feature" + ".json";
        }
        String featureConfigs = FileUtil.readFile(filePath);

        if (TextUtils.isEmpty(featureConfigs)) {
            return null;
        }

        Type type = new TypeToken<List<AvatarFeatureWrapper>>() {
        }.getType();
        List<AvatarFeatureWrapper> wrapper = new Gson().fromJson(featureConfigs, type);
        if (wrapper == null) {
            return null;
        }
        Map<String, List<AvatarFeature>> map = new HashMap<>();
        for (AvatarFeatureWrapper item : wrapper) {
            map.put(item.category, item.items);
        }
        return map;
    }

    private static String getResourcesPath(String avatarResNamePath) {
        String sdcardPath;
        if (avatarResNamePath.endsWith(File.separator)) {
            sdcardPath = avatarResNamePath + "custom_configs" + File.separator + "resources";
        } else {
            sdcardPath = avatarResNamePath + File.separator + "custom_configs" + File.separator + "resources";
        }
        return sdcardPath;
    }

    /**
     * Also runs on the import staging folder. Returns null for an empty folder, an empty or
     * unparsable single JSON file, or any item folder without a non-empty config.json.
     */
    public static List<AvatarData> loadCategoryData(Gson gson, File file, String category) {
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // 目录下只有一个 json 文件时，由它描述整个分类的数据
        if (files.length == 1 && files[0].getName().endsWith(".json")) {
            String jsonContent = FileUtil.readFile(files[0].getAbsolutePath());
            if (TextUtils.isEmpty(jsonContent)) {
                return null;
            }
            Type type = new TypeToken<AvatarJsonData>() {
            }.getType();
            AvatarJsonData data = null;
            try {
                data = gson.fromJson(jsonContent, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data == null) {
                return null;
            }
            return data.getData(category);
        } else {
            List<AvatarData> datas = new ArrayList<>();
            for (File item : files) {
                // Outside the single-JSON case, any plain file is deleted from disk and fails the
                // whole category, discarding items already collected.
                if (item.isFile()) {
                    FileUtil.deleteFiles(item);
                    return null;
                }
                // A missing config.json fails the whole category, whereas a parse error below only
                // skips that one item.
                String jsonContent = FileUtil.readFile(item.getAbsolutePath() + File.separator + "config.json");
                if (TextUtils.isEmpty(jsonContent)) {
                    return null;
                }
                try {
                    AvatarData d = gson.fromJson(jsonContent, AvatarData.class);
                    // Items without an id are dropped; kept items are forced to type 0,
                    // TYPE_SELECTOR, overriding any type in config.json.
                    if (d != null && !TextUtils.isEmpty(d.id)) {
                        d.type = 0;
                        d.category = category;
                        datas.add(d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return datas;
        }
    }

    /**
     * Returns a new list of the non-null items that shouldSkip keeps, in input order; logs and
     * returns null when the root path is empty or the list is null.
     */
    public static List<AvatarData> filterValidData(List<AvatarData> avatarDataList, String avatarResNamePath) {
        if (TextUtils.isEmpty(avatarResNamePath)) {
            LightLogUtil.e(LOG_TAG, "avatarResNamePath is null ");
            return null;
        }
        if (avatarDataList == null) {
            LightLogUtil.e(LOG_TAG, "avatarDataList is null ");
            return null;
        }

        // A trailing separator lets relative keys join directly, e.g. root res plus textures/a.png
        // gives res/textures/a.png.
        if (!avatarResNamePath.endsWith(File.separator)) {
            avatarResNamePath += File.separator;
        }

        List<AvatarData> filterValidData = new ArrayList<>();
        for (AvatarData data : avatarDataList) {
            if (data == null) {
                continue;
            }
            if (shouldSkip(data, avatarResNamePath)) {
                continue;
            }
            filterValidData.add(data);
        }
        return filterValidData;
    }

    /**
     * Returns true, dropping the item, when entityName or action is empty, or when a referenced
     * resource exists neither as an absolute path nor under avatarResNamePath; all other cases
     * return false.
     */
    private static boolean shouldSkip(AvatarData item, String avatarResNamePath) {
        if (TextUtils.isEmpty(item.entityName) || TextUtils.isEmpty(item.action)) {
            return true;
        }
        // Without a value there is nothing to check; the same holds for actions other than the two
        // handled below, which reach the final return false.
        if (item.value == null) {
            return false;
        }
        // For a texture change, a switchValue of false or a missing or empty value key keeps the
        // item without checking any file.
        if (AvatarAction.CHANGE_TEXTURE.getDescription().equals(item.action)) {
            JsonElement switchEle = item.value.get("switchValue");
            if (switchEle != null && !switchEle.getAsBoolean()) {
                return false;
            }
            JsonElement textureValue = item.value.get("value");
            if (textureValue != null) {
                String textureKey = textureValue.getAsString();
                if (TextUtils.isEmpty(textureKey)) {
                    return false;
                }
                // A relative key is first resolved by java.io.File against the working directory,
                // then under the root; a hit in either place keeps the item.
                File file = new File(textureKey);
                if (!file.exists()) {
                    File testFile = new File(avatarResNamePath + textureKey);
                    if (!testFile.exists()) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } else if (AvatarAction.REPLACE.getDescription().equals(item.action)) {
            // A replace must name a mesh; a missing or JSON-null meshResourceKey drops the item.
            JsonElement meshEle = item.value.get("meshResourceKey");
            if (meshEle == null || meshEle.isJsonNull()) {
                return true;
            }
            String meshResKey = meshEle.getAsString();
            File file = new File(meshResKey);
            if (!file.exists()) {
                File testFile = new File(avatarResNamePath + meshResKey);
                if (!testFile.exists()) {
                    return true;
                }
            }
            // subMeshConfigs is optional, but when present every key in each entry's
            // materialResourceKeys must resolve, and the first missing one drops the item; entries
            // without that array are skipped.
            JsonElement subMeshEle = item.value.get("subMeshConfigs");
            JsonArray materialArray = (subMeshEle == null || subMeshEle.isJsonNull()) ? null : subMeshEle.getAsJsonArray();
            if (materialArray == null) {
                return false;
            }

            for (JsonElement materialElem : materialArray) {
                JsonObject matObj = materialElem.getAsJsonObject();
                if (matObj == null) {
                    continue;
                }
                JsonElement materialKeyEle = matObj.get("materialResourceKeys");
                JsonArray materialKeyArray = (materialKeyEle == null || materialKeyEle.isJsonNull()) ? null : materialKeyEle.getAsJsonArray();
                if (materialKeyArray == null) {
                    continue;
                }
                for (JsonElement materialKeyElem : materialKeyArray) {
                    String matKey = materialKeyElem.getAsString();
                    File matFile = new File(matKey);
                    if (!matFile.exists()) {
                        File testFile = new File(avatarResNamePath + matKey);
                        if (!testFile.exists()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
