/*
 * Plain holder that an engine fills through setters after compressing, so a caller can read the
 * written width, height and options. Until set, width and height stay 0 and the options stay null.
 */
package com.jalnelix.android.lib.imagecompress.base.engine;

import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;

/**
 * Output size and the options of the round that an engine finally wrote.
 */
public class EngineCompressInfo {

    private int width;
    private int height;
    /**
     * Holds the reference passed to setFinalCompressOptions.
     */
    private CompressOptions finalCompressOptions;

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

    public CompressOptions getFinalCompressOptions() {
        return finalCompressOptions;
    }

    public void setFinalCompressOptions(CompressOptions finalCompressOptions) {
        this.finalCompressOptions = finalCompressOptions;
    }
}
