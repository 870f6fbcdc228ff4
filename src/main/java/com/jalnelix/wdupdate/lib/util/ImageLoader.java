/*
 * Forwards image loading to the loader supplied by the UpdateContext service holder.
 */
package com.jalnelix.wdupdate.lib.util;

import android.widget.ImageView;

import com.jalnelix.wdupdate.lib.UpdateContext;

/**
 * 图片加载工具类
 */
public class ImageLoader {

    public static void loadImage(ImageView imageView, String url) {
        UpdateContext.getInstance().getServiceHolder().getImageLoader().load(imageView, url);
    }
}
