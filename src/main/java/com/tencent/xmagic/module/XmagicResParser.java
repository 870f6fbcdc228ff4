package com.tencent.xmagic.module;

import android.content.Context;

import com.tencent.xmagic.panel.XmagicPanelDataManager;

import java.io.File;

/**
 * Knows where the beauty resources are copied to and reads which materials they hold into the
 * panel data.
 */
public class XmagicResParser {
    private static String resPath;

    /**
     * The folder the effects engine loads its resources from.
     */
    public static String getResPath() {
        return resPath;
    }

    public static void setResPath(String path) {
        resPath = path;
    }

    /**
     * Every folder under light_material, by the folder it sits in (beauty, lut, motion ...).
     */
    public static void parseRes(Context context) {
        if (resPath == null) {
            resPath = new File(context.getFilesDir(), "xmagic").getAbsolutePath() + File.separator;
        }
        XmagicPanelDataManager data = XmagicPanelDataManager.getInstance();
        data.clearData();
        File[] types = new File(resPath, "light_material").listFiles(File::isDirectory);
        for (File type : types == null ? new File[0] : types) {
            File[] items = type.listFiles(File::isDirectory);
            for (File item : items == null ? new File[0] : items) {
                data.addItem(type.getName(), item.getAbsolutePath());
            }
        }
    }
}
