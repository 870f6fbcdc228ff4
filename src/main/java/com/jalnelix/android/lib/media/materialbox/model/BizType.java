package com.jalnelix.android.lib.media.materialbox.model;

/**
 * A category of pasters or music.
 */
public class BizType {
    private String bizTypeId;
    private String bizTypeName;

    public String getBizTypeId() {
        return bizTypeId;
    }

    public String getBizTypeName() {
        return bizTypeName;
    }
}
