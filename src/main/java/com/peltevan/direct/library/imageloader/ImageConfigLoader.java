/*
 * Loads image_format.config text and hands it to applyImageConfig. The file in the script-sync
 * cache directory under the app cache dir is preferred; if it is absent, or is not a regular file,
 * the bundled asset of the same name is read instead. applyImageConfig only logs the text, or logs
 * that it is missing when it is empty. Any read failure is caught and logged. getCacheDirPath
 * creates its directory as a side effect.
 */
package com.peltevan.direct.library.imageloader;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.wdutils.IoUtils;
import com.peltevan.direct.application.WDLiveApp;

import java.io.File;
import java.io.FileInputStream;

public class ImageConfigLoader {
    private final static Logger imageLog = LoggerFactory.getLogger("image");

    public static void loadImageConfig() {
        File file = new File(getCacheDirPath() + File.separator + "image_format.config");
        imageLog.debug("scriptsync of imageConfig path = " + file.getAbsolutePath());
        try {
            if (file.exists() && file.isFile()) {
                applyImageConfig(IoUtils.readString(new FileInputStream(file)));
            } else {
                applyImageConfig(IoUtils.readString(WDLiveApp.WDLiveAppContext.getAssets().open("image_format.config")));
            }
        } catch (Exception e) {
            imageLog.error("imageconfig convertStreamToString exception", e);
        }
    }

    private static void applyImageConfig(String imageConfig) throws Exception {
        if (TextUtils.isEmpty(imageConfig)) {
            imageLog.debug("Local has not imageConfig !!!");
            return;
        }
        imageLog.debug("imageConfig = " + imageConfig);
    }

    private static String getCacheDirPath() {
        File dir = new File(WDLiveApp.WDLiveAppContext.getCacheDir().getAbsolutePath(), "ScriptSyncCache/com.peltevan.direct");
        // mkdirs is called on every lookup so the path exists before the file check; its result is
        // not checked, and the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
