package com.jalnelix.android.lib.media.materialbox.model;

/**
 * A face beauty item: keyword names what it adjusts (none, beauty, whiteness, ruddy), level its
 * default strength and beautyStyle the beauty style it applies.
 */
public class FaceBeautyMaterial extends Material {
    private String keyword;
    private int level;
    private int beautyStyle;

    public String getKeyword() {
        return keyword;
    }

    public int getLevel() {
        return level;
    }

    public int getBeautyStyle() {
        return beautyStyle;
    }
}
