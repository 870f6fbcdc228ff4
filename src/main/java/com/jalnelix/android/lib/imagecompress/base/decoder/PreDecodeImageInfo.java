/*
 * Plain mutable holder with setters for all six fields. colorSpace and imageFormat have no
 * getters, so only sample size, width, height and size can be read back.
 */
package com.jalnelix.android.lib.imagecompress.base.decoder;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * What a decoder's preDecode found: sample size, decoded size, color space and the bytes the
 * decode will take.
 */
public class PreDecodeImageInfo {

    private int inSampleSize;
    private int width;
    private int height;
    private int colorSpace;
    /**
     * A long, so byte counts above Integer.MAX_VALUE fit: a 30000 x 20000 image at 4 bytes per
     * pixel needs 2,400,000,000.
     */
    private long size;
    private ImageFormat imageFormat;

    public int getInSampleSize() {
        return inSampleSize;
    }

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }
}
