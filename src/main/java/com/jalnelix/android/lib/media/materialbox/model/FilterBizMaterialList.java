package com.jalnelix.android.lib.media.materialbox.model;

import java.util.List;

/**
 * The filter businesses of a scene, in tab order.
 */
public class FilterBizMaterialList {
    private List<FilterBusiness> businesses;

    public List<FilterBusiness> getBusinesses() {
        return businesses;
    }

    /**
     * The original picture: a filter with no table, which clears the current filter.
     */
    public static FilterMaterial getOriginFilterMaterial() {
        return new FilterMaterial();
    }
}
