package com.jalnelix.android.lib.media.materialbox.model;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One downloadable effect resource of the material box: its id, names, icon, the url of its
 * resource and, once downloaded, the local path.
 */
public class Material implements Serializable {
    private long effectId;
    private String title;
    private String desc;
    private String icon;
    private String url;
    private String path;

    public long getEffectId() {
        return effectId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * True while the material has a resource url and no local file yet.
     */
    public boolean needDownload() {
        return !TextUtils.isEmpty(url) && (TextUtils.isEmpty(path) || !new File(path).exists());
    }
}
