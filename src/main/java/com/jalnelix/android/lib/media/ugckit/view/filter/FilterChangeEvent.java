/*
 * A plain mutable holder with no checks: each field is whatever its setter last stored, and unset
 * fields stay 0 or null.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;

/**
 * A filter chosen in FilterPanel, or only its level when the material is null.
 */
public class FilterChangeEvent {
    /**
     * Unset, this also reads 0; the class puts no bounds on the level.
     */
    private int mixLevel;
    private FilterMaterial filterMaterial;
    /**
     * Unset, this reads as 0, the same value as an explicit index 0.
     */
    private int filterIndex;

    public int getMixLevel() {
        return mixLevel;
    }

    public void setMixLevel(int mixLevel) {
        this.mixLevel = mixLevel;
    }

    public FilterMaterial getFilterMaterial() {
        return filterMaterial;
    }

    public void setFilterMaterial(FilterMaterial filterMaterial) {
        this.filterMaterial = filterMaterial;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }
}
