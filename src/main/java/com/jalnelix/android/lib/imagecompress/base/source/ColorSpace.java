/*
 * Integer codes for pixel layouts, with a mapping from Android Bitmap configs and a storage size
 * per element for each code.
 */
package com.jalnelix.android.lib.imagecompress.base.source;

import android.graphics.Bitmap;

/**
 * 图像的颜色空间
 */
public class ColorSpace {

    /**
     * 未知
     */
    public static final int UNKNOW = 1;

    /**
     * 与 Android Bitmap.Config.ALPHA_8 一致
     */
    public static final int ANDROID_ALPHA_8 = 2;

    /**
     * 与 Android Bitmap.Config.RGB_565 一致
     */
    public static final int ANDROID_RGB_565 = 3;

    /**
     * 与 Android Bitmap.Config.ARGB_4444 一致
     */
    public static final int ANDROID_ARGB_4444 = 4;

    /**
     * 与 Android Bitmap.Config.ARGB_8888 一致
     */
    public static final int ANDROID_RGBA_8888 = 5;

    /**
     * 与 Android Bitmap.Config.RGBA_F16 一致
     */
    public static final int ANDROID_RGBA_F16 = 6;

    /**
     * 常用 RGB888
     */
    public static final int RGB_888 = 7;

    public static int getColorSpaceFromBitmap(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        switch (config) {
            case ALPHA_8:
                return ANDROID_ALPHA_8;
            case RGB_565:
                return ANDROID_RGB_565;
            case ARGB_4444:
                return ANDROID_ARGB_4444;
            case ARGB_8888:
                return ANDROID_RGBA_8888;
            case RGBA_F16:
                return ANDROID_RGBA_F16;
            // HARDWARE bitmaps are reported as ANDROID_RGB_565; any config not listed yields
            // UNKNOW.
            case HARDWARE:
                return ANDROID_RGB_565;
            default:
                return UNKNOW;
        }
    }

    /**
     * 返回颜色中单个元素所占内存大小
     */
    public static int getElementStorageSize(int colorSpace) {
        // Sizes match each layout's bytes per pixel, so a 100x50 ANDROID_RGBA_8888 image needs
        // 100*50*4 = 20000 bytes. RGB_888, which no Bitmap config maps to here, gives 3.
        switch (colorSpace) {
            case ANDROID_ALPHA_8:
                return 1;
            case ANDROID_RGB_565:
            case ANDROID_ARGB_4444:
                return 2;
            case RGB_888:
                return 3;
            case ANDROID_RGBA_8888:
                return 4;
            case ANDROID_RGBA_F16:
                return 8;
            // UNKNOW and any unrecognised code give 0, so a size computed from them comes out 0
            // rather than failing.
            case UNKNOW:
            default:
                return 0;
        }
    }

}
