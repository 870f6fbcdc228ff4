package com.jalnelix.android.lib.media.materialbox.model;

/**
 * A colour filter: its lookup table is the material path, defaultValue its strength from 0 to 1,
 * parameterPath an optional file of adjustable values.
 */
public class FilterMaterial extends Material {
    private float defaultValue;
    private String parameterPath;

    public float getDefaultValue() {
        return defaultValue;
    }

    public String getParameterPath() {
        return parameterPath;
    }
}
