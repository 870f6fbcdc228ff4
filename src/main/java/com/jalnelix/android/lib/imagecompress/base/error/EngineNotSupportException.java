package com.jalnelix.android.lib.imagecompress.base.error;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * The engine factory has no compress engine for the output format.
 */
public class EngineNotSupportException extends Exception {

    public EngineNotSupportException(ImageFormat format) {
        super("No compress engine for image format " + format);
    }
}
