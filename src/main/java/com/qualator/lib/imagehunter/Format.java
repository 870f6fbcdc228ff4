package com.qualator.lib.imagehunter;

/**
 * Pixel formats a caller can request; ARGB_8888 keeps alpha at 4 bytes per pixel, RGB_565 halves
 * memory but drops transparency.
 */
public enum  Format {
    /**
     * Each pixel is stored on 4 bytes.
     */
    ARGB_8888,

    /**
     * Each pixel is stored on 2 bytes and only the RGB channels are encoded:
     * red is stored with 5 bits of precision (32 possible values), green is
     * stored with 6 bits of precision (64 possible values) and blue is stored
     * with 5 bits of precision.
     *
     * Unlike the ARGB_8888 and ALPHA_8 formats, this format does not support
     * transparency at all and will ignore any alpha information.
     */
    RGB_565
}
