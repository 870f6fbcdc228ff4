/*
 * Maps an encoded image format to the ImageDecoder that handles it, and can be cloned.
 */
package com.jalnelix.android.lib.imagecompress.base.decoder;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

public interface DecodeFactory extends Cloneable{

    DecodeFactory clone();

    ImageDecoder getDecoder(ImageFormat encodeFormat);
}
