package com.jalnelix.imagechooser.imageChooser;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 图片选择器加载图片的方式; width/height of -1 keep the image's own size
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
