package com.jalnelix.android.lib.media.materialbox.model;

/**
 * A text bubble; its font is fetched apart from the bubble resource.
 */
public class BubbleMaterial extends Material {
    private String fontName;
    private String fontUrl;

    public String getFontName() {
        return fontName;
    }

    public String getFontUrl() {
        return fontUrl;
    }
}
