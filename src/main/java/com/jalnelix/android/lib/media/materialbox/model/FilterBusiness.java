package com.jalnelix.android.lib.media.materialbox.model;

import java.util.List;

/**
 * One business tab of the filter panel with its filters.
 */
public class FilterBusiness {
    private String bizTypeId;
    private String bizTypeName;
    private List<FilterMaterial> materialContentList;

    public String getBizTypeName() {
        return bizTypeName;
    }

    public List<FilterMaterial> getMaterialContentList() {
        return materialContentList;
    }
}
