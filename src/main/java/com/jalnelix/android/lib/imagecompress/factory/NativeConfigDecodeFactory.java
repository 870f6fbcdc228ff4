/*
 * Chooses a decoder per ImageFormat. JPEG goes to JpegTurboDecoder while useTurbo is set and to
 * AndroidDecoder otherwise; PNG and WEBP always use AndroidDecoder, and other formats yield null.
 * The flag is read on every getDecoder call, so setUseTurbo affects later lookups from this
 * factory.
 */
package com.jalnelix.android.lib.imagecompress.factory;

import android.os.Build;

import com.jalnelix.android.lib.imagecompress.base.decoder.AndroidDecoder;
import com.jalnelix.android.lib.imagecompress.base.decoder.DecodeFactory;
import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegTurboDecoder;

public class NativeConfigDecodeFactory implements DecodeFactory {

    private final AndroidDecoder androidDecode = new AndroidDecoder();
    private final JpegTurboDecoder turboDecoder = new JpegTurboDecoder();
    /**
     * Same default as NativeConfigCompressFactory, but each factory keeps its own flag, so
     * changing one does not change the other.
     */
    private boolean useTurbo = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

    public boolean isUseTurbo() {
        return useTurbo;
    }

    public void setUseTurbo(boolean useTurbo) {
        this.useTurbo = useTurbo;
    }

    @Override
    public ImageDecoder getDecoder(ImageFormat format) {
        switch (format) {
            case JPEG:
                if (useTurbo) {
                    return turboDecoder;
                } else {
                    return androidDecode;
                }
            case PNG:
            case WEBP:
                return androidDecode;

        }
        return null;
    }

    @Override
    public NativeConfigDecodeFactory clone() {
        NativeConfigDecodeFactory configDecodeFactory = new NativeConfigDecodeFactory();
        configDecodeFactory.useTurbo = useTurbo;
        return configDecodeFactory;
    }
}
