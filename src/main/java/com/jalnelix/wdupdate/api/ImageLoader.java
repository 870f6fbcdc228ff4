/*
 * Contract that takes an ImageView and an image URL to load for it.
 */
package com.jalnelix.wdupdate.api;

import android.widget.ImageView;

public interface ImageLoader {

    void load(ImageView imageView, String imageUrl);

}
