/*
 * Returns one shared AndroidDecoder for JPEG, PNG and WEBP and null for any other format; clone
 * builds a new factory with its own decoder.
 */
package com.jalnelix.android.lib.imagecompress.factory;

import com.jalnelix.android.lib.imagecompress.base.decoder.AndroidDecoder;
import com.jalnelix.android.lib.imagecompress.base.decoder.DecodeFactory;
import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

public class AndroidDecodeFactory implements DecodeFactory {

    /**
     * Created once per factory, so every supported format gets the same decoder instance.
     */
    private AndroidDecoder decoder = new AndroidDecoder();

    @Override
    public ImageDecoder getDecoder(ImageFormat format) {
        switch (format) {
            case JPEG:
            case PNG:
            case WEBP:
                return decoder;
            default:
                return null;
        }
    }

    @Override
    public AndroidDecodeFactory clone() {
        return new AndroidDecodeFactory();
    }
}
