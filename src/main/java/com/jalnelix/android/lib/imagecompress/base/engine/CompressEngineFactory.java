package com.jalnelix.android.lib.imagecompress.base.engine;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

public interface CompressEngineFactory extends Cloneable {

    /**
     * Redeclared so clone is public and returns this type, letting a config copy its factory.
     */
    CompressEngineFactory clone();

    /**
     * @return the engine for the output format, or null when none supports it
     */
    CompressEngine getCompressEngine(ImageFormat format);
}
