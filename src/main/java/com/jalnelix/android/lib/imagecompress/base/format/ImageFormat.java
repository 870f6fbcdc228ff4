package com.jalnelix.android.lib.imagecompress.base.format;

/**
 * Image formats told apart by their header bytes; fileExtension is appended to output paths.
 */
public enum ImageFormat {
    JPEG(".jpg"),
    PNG(".png"),
    WEBP(".webp"),
    UNKNOWN("");

    public final String fileExtension;

    ImageFormat(String fileExtension) {
        this.fileExtension = fileExtension;
    }
}
