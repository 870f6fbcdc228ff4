package com.jalnelix.android.lib.imagecompress.base.error;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * The decode factory has no decoder for the source format.
 */
public class DecoderNotSupportException extends Exception {

    public DecoderNotSupportException(ImageFormat format) {
        super("No decoder for image format " + format);
    }
}
