/*
 * Loads an image URL into an ImageView through ImageHunter, using the view's own context. Any
 * exception, such as one from a null view, is printed and swallowed.
 */
package com.jalnelix.wdupdate.impl;

import android.widget.ImageView;

import com.jalnelix.wdupdate.api.ImageLoader;
import com.qualator.lib.imagehunter.ImageHunter;

public class HunterImageLoader implements ImageLoader {

    @Override
    public void load(ImageView imageView, String imageUrl) {
        try {
            ImageHunter.with(imageView.getContext()).load(imageUrl).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
