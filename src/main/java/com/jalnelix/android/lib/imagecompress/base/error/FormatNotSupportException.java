package com.jalnelix.android.lib.imagecompress.base.error;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * The source's header matches no format that the format checker knows.
 */
public class FormatNotSupportException extends Exception {

    public FormatNotSupportException(ImageFormat format, String detail) {
        super("Image format " + format + " not support; " + detail);
    }
}
