package com.qualator.lib.imagehunter;

/**
 * Image format asked of the CDN: JPEG leaves the address as it is, WEBP asks the CDN hosts for WebP.
 */
public enum ImageType {
    JPEG,
    WEBP
}
