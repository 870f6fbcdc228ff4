/*
 * Wraps an Android Bitmap as ImageData. Its colour-space code is fixed from the bitmap config at
 * construction, and releaseData drops the bitmap so that later getBitmap calls fail fast.
 */
package com.jalnelix.android.lib.imagecompress.base.source;

import android.graphics.Bitmap;

public class BitmapImageData implements ImageData {

    private Bitmap bitmap;

    private final int colorSpace;

    private boolean isRelease;

    public BitmapImageData(Bitmap bitmap) {
        this.bitmap = bitmap;
        isRelease = false;
        Bitmap.Config config = bitmap.getConfig();
        // Same mapping as ColorSpace.getColorSpaceFromBitmap except HARDWARE, which falls to
        // UNKNOW here, as does any config not listed.
        switch (config) {
            case RGB_565:
                colorSpace = ColorSpace.ANDROID_RGB_565;
                break;
            case ARGB_4444:
                colorSpace = ColorSpace.ANDROID_ARGB_4444;
                break;
            case ARGB_8888:
                colorSpace = ColorSpace.ANDROID_RGBA_8888;
                break;
            case RGBA_F16:
                colorSpace = ColorSpace.ANDROID_RGBA_F16;
                break;
            case ALPHA_8:
                colorSpace = ColorSpace.ANDROID_ALPHA_8;
                break;
            default:
                colorSpace = ColorSpace.UNKNOW;
                break;
        }
    }

    public Bitmap getBitmap() {
        if (isRelease) {
            throw new IllegalStateException("ImageData is already release");
        }
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getColorSpace() {
        return colorSpace;
    }

    @Override
    public void releaseData() {
        if (isRelease) {
            return;
        }
        isRelease = true;
        bitmap = null;
    }
}
