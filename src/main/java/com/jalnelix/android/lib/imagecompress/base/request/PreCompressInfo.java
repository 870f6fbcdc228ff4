package com.jalnelix.android.lib.imagecompress.base.request;

/**
 * Size of the last encoded output and the source dimensions, from which the next options are
 * worked out.
 */
public class PreCompressInfo {

    private final long compressFileSize;
    private final int imageWidth;
    private final int imageHeight;

    public PreCompressInfo(long compressFileSize, int imageWidth, int imageHeight) {
        this.compressFileSize = compressFileSize;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public long getCompressFileSize() {
        return compressFileSize;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
