/*
 * Common view of decoded pixels: dimensions, a ColorSpace code, and a releaseData call that
 * releases the backing storage.
 */
package com.jalnelix.android.lib.imagecompress.base.source;

/**
 * 图像数据
 */
public interface ImageData {

    /**
     * 图像宽度
     */
    int getWidth();

    /**
     * 图像高度
     */
    int getHeight();

    /**
     * 图像颜色空间
     */
    int getColorSpace();

    void releaseData();
}
