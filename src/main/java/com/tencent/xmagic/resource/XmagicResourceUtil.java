/*
 * Copies model and plugin resource folders into a "light_assets" folder under a caller-given base
 * path, taken from a filesystem directory, from the app's assets, or from a map of named bundle
 * paths. The two addAiModeFiles methods return an int status: 0 for success, -1 for bad input and
 * -2 for a failed copy. addBundlesToLightAssets instead reports a per-key boolean map to a
 * listener. All copying goes through FileUtil, and the only shared state is the constant folder
 * names.
 */
package com.tencent.xmagic.resource;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.xmagic.listener.AddBundleToLightAssetsListener;
import com.tencent.xmagic.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.light.utils.LightLogUtil;

public class XmagicResourceUtil {

    private static final String LOG_TAG = XmagicResourceUtil.class.getName();

    /**
     * light assets模型文件
     */
    public static final String DL_DIRECTORY_ASSETS_LIGHT_ASSETS = "light_assets";
    /**
     * Asset folder names that addAiModeFilesFromAssets copies in this order; they match the
     * single-name constants below.
     */
    public static final String[] AI_MODE_DIR_NAMES = new String[]{"Light3DPlugin", "LightCore", "LightHandPlugin", "LightBodyPlugin", "LightSegmentPlugin"};
    public static final String BUNDLE_MODELS_DIR = "models";

    /**
     * 3D插件相关类型
     */
    public static final String LIGHT_3D_PLUGIN_CUSTOM_MATERIAL_DIR = "custom-material-buildin-shaders";
    public static final String LIGHT_3D_PLUGIN_MATERIAL_PRE_BUILD_DIR = "material-prebuild";
    public static final String LIGHT_3D_PLUGIN_STICKER3D = "sticker3d";
    public static final String LIGHT_3D_PLUGIN = "Light3DPlugin";
    public static final String LIGHT_CORE = "LightCore";
    public static final String LIGHT_HAND_PLUGIN = "LightHandPlugin";
    public static final String LIGHT_BODY_PLUGIN = "LightBodyPlugin";
    public static final String LIGHT_SEGMENT_PLUGIN = "LightSegmentPlugin";

    /**
     * Copies the whole input directory into <lightAssetsPath>/light_assets and returns 0. It
     * returns -1 without copying when the input directory does not exist, and -2 when
     * FileUtil.copyDir reports failure.
     */
    public static int addAiModeFilesFromDir(String inputResDir, String lightAssetsPath) {
        int ret = 0;
        File inputResFile = new File(inputResDir);
        if (!inputResFile.exists()) {
            ret = -1;
            LightLogUtil.e(LOG_TAG, "addAiModeFiles failed  ：" + "inputResDir is not exists ");
            return ret;
        }
        final File assets = new File(lightAssetsPath);
        if (!FileUtil.copyDir(inputResDir, assets.getAbsolutePath() + File.separator + DL_DIRECTORY_ASSETS_LIGHT_ASSETS)) {
            ret = -2;
            LightLogUtil.e(LOG_TAG, "addAiModeFiles failed ：" + "Failed to copy file ");
        }
        return ret;
    }

    /**
     * A null or empty path counts as success because there is nothing to copy. Any other path must
     * name a ".bundle" folder, so "/sd/face.bundle" is copied to modelDir/face.bundle, while
     * "/sd/face.zip" returns false.
     */
    private static boolean copyBundle(String bundlePath, String modelDir) {
        boolean success = true;
        if (!TextUtils.isEmpty(bundlePath)) {
            File inputBundleFile = new File(bundlePath);
            final String bundleName = inputBundleFile.getName();
            if (bundleName.endsWith(".bundle")) {
                String bundleDir = modelDir + File.separator + bundleName;
                // Creates the target folder before copying. The mkdirs result is not checked, so a
                // failure here only shows up through copyDir.
                new File(bundleDir).mkdirs();
                if (!FileUtil.copyDir(bundlePath, bundleDir)) {
                    success = false;
                }
            } else {
                success = false;
                LightLogUtil.e(LOG_TAG, "please check bundle file path");
            }

        }
        return success;

    }

    public static int addAiModeFilesFromAssets(Context context, String lightAssetsPath) {
        int ret = 0;
        if (context == null) {
            ret = -1;
            LightLogUtil.e(LOG_TAG, "addAiModeFiles failed  ：" + "context is null ");
            return ret;
        }
        // Stops at the first folder that fails and returns -2, leaving the folders copied before
        // it in place.
        for (String dirName : AI_MODE_DIR_NAMES) {
            if (!FileUtil.copyAssets(context, dirName, lightAssetsPath + File.separator + DL_DIRECTORY_ASSETS_LIGHT_ASSETS)) {
                ret = -2;
                break;
            }
        }
        return ret;
    }

    /**
     * 部分算法bundle需要放到指定目录
     *
     * @param lightAssetsPath   为light_assets 所属目录
     */
    public static void addBundlesToLightAssets(final Map<String, String> inputBundleMap, final String lightAssetsPath, AddBundleToLightAssetsListener addBundleListener) {
        // A null or empty map still calls the listener, but with null rather than an empty map.
        if (inputBundleMap == null || inputBundleMap.size() == 0) {
            if (addBundleListener != null) {
                addBundleListener.onComplete(null);
            }
            return;
        }
        Map<String, Boolean> resultMap = new HashMap<>();
        // The path is joined with no separator before "light_assets", so lightAssetsPath must end
        // with one. For example, "/data/x/" gives "/data/x/light_assets/models".
        String modelPathDir = lightAssetsPath + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + File.separator + BUNDLE_MODELS_DIR;
        for (Map.Entry<String, String> entry : inputBundleMap.entrySet()) {
            // Entries with an empty path are skipped, so they get no key in the result map.
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            // This key is handled apart from other bundles: its three subfolders go directly under
            // light_assets instead of into models, and one boolean records whether all three were
            // copied.
            if ("Ace_3d_Engine".equals(entry.getKey())) {
                // 3d engine 直接放到light_assets目录
                boolean result = true;
                String _3DEnginInputFile = entry.getValue();
                String[] ENGINE_3D_DIR_NAMES = new String[]{LIGHT_3D_PLUGIN_CUSTOM_MATERIAL_DIR, LIGHT_3D_PLUGIN_MATERIAL_PRE_BUILD_DIR, LIGHT_3D_PLUGIN_STICKER3D};
                for (String dirName : ENGINE_3D_DIR_NAMES) {
                    String inputFile = _3DEnginInputFile + File.separator + dirName;
                    String outFile = lightAssetsPath + DL_DIRECTORY_ASSETS_LIGHT_ASSETS + File.separator + dirName;
                    // once a copy has failed, the remaining directories are skipped
                    if (!result || !FileUtil.copyDir(inputFile, outFile)) {
                        result = false;
                    }
                }
                resultMap.put(entry.getKey(), result);
            } else {

                boolean result = copyBundle(entry.getValue(), modelPathDir);
                resultMap.put(entry.getKey(), result);
            }
        }

        // Runs on the calling thread after every entry is handled; the map holds one result per
        // non-empty entry.
        if (addBundleListener != null) {
            addBundleListener.onComplete(resultMap);
        }
    }


}
