/*
 * Maps an ImageFormat to one of three engines created once per factory, so every request for the
 * same format from one factory gets the same engine instance.
 */
package com.jalnelix.android.lib.imagecompress.factory;

import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngineFactory;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegAndroidCompressEngine;
import com.jalnelix.android.lib.imagecompress.png.PngAndroidCompressEngine;
import com.jalnelix.android.lib.imagecompress.webp.WebpAndroidCompressEngine;

public class AndroidCompressEngineFactory implements CompressEngineFactory {

    private JpegAndroidCompressEngine jpegEngine = new JpegAndroidCompressEngine();

    private PngAndroidCompressEngine pngEngine = new PngAndroidCompressEngine();

    private WebpAndroidCompressEngine webpEngine = new WebpAndroidCompressEngine();

    @Override
    public CompressEngine getCompressEngine(ImageFormat format) {
        switch (format) {
            case JPEG:
                return jpegEngine;
            case PNG:
                return pngEngine;
            case WEBP:
                return webpEngine;
        }
        // Any format other than JPEG, PNG or WEBP gets null, so callers must handle an unsupported
        // format.
        return null;
    }

    @Override
    public AndroidCompressEngineFactory clone() {
        return new AndroidCompressEngineFactory();
    }
}
