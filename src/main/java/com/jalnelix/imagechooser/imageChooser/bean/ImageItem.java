/*
 * A local image identified only by its path.
 */
package com.jalnelix.imagechooser.imageChooser.bean;

import java.io.Serializable;

/**
 * 一张本地图片
 */
public class ImageItem implements Serializable {
    public String path;

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only path; an item with a null path equals no item, itself
        // included.
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
