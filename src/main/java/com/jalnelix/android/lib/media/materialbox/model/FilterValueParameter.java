package com.jalnelix.android.lib.media.materialbox.model;

/**
 * One adjustable value of a filter, read from its parameter file: entries of type "value" get a
 * slider from minValue to maxValue starting at defaultValue.
 */
public class FilterValueParameter {
    public String key;
    public String name;
    public String type;
    public float minValue;
    public float maxValue;
    public float defaultValue;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getDefaultValue() {
        return defaultValue;
    }
}
