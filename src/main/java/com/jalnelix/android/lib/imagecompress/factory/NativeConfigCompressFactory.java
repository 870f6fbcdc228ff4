/*
 * Chooses a compression engine per ImageFormat. JPEG goes to JpegTurboCompressEngine or
 * JpegAndroidCompressEngine depending on the useTurbo flag, while PNG and WEBP always get their
 * Android engines. Engines are built once per factory. The flag can be changed with setUseTurbo at
 * any time and is read on each getCompressEngine call.
 */
package com.jalnelix.android.lib.imagecompress.factory;

import android.os.Build;

import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngineFactory;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegAndroidCompressEngine;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegTurboCompressEngine;
import com.jalnelix.android.lib.imagecompress.png.PngAndroidCompressEngine;
import com.jalnelix.android.lib.imagecompress.webp.WebpAndroidCompressEngine;

public class NativeConfigCompressFactory implements CompressEngineFactory {

    private final JpegAndroidCompressEngine jpegAndroidCompressEngine = new JpegAndroidCompressEngine();

    private final PngAndroidCompressEngine pngAndroidCompressEngine = new PngAndroidCompressEngine();

    private final JpegTurboCompressEngine turboCompressEngine = new JpegTurboCompressEngine();

    private WebpAndroidCompressEngine webpEngine = new WebpAndroidCompressEngine();

    /**
     * Defaults to true only below Android 8.0 (API 26, O). For example, on API 24 JPEG goes to the
     * turbo engine unless setUseTurbo(false) is called.
     */
    private boolean useTurbo = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

    public boolean isUseTurbo() {
        return useTurbo;
    }

    public void setUseTurbo(boolean useTurbo) {
        this.useTurbo = useTurbo;
    }

    @Override
    public CompressEngine getCompressEngine(ImageFormat format) {
        switch (format) {
            case JPEG:
                if (useTurbo) {
                    return turboCompressEngine;
                } else {
                    return jpegAndroidCompressEngine;
                }
            case PNG:
                return pngAndroidCompressEngine;
            case WEBP:
                return webpEngine;
            // Formats other than JPEG, PNG and WEBP get null.
            default:
                return null;
        }
    }

    @Override
    public NativeConfigCompressFactory clone() {
        NativeConfigCompressFactory configCompressFactory = new NativeConfigCompressFactory();
        configCompressFactory.useTurbo = useTurbo;
        return configCompressFactory;
    }
}
