package com.jalnelix.android.lib.imagecompress.base.format;

/**
 * Tells the format of an encoded image from its first bytes.
 */
public interface ImageFormatChecker {

    /**
     * Number of header bytes read from the source before determineFormat is called.
     */
    int getHeaderSize();

    /**
     * @param readSize bytes really read into header, which may be fewer than its length
     */
    ImageFormat determineFormat(byte[] header, int readSize);
}
