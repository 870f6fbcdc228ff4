/*
 * Draws a local picker image into a view through ImageHunter at the requested size.
 */
package com.jalnelix.imagechooser.imageChooser.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.jalnelix.imagechooser.imageChooser.ImageLoader;
import com.qualator.lib.imagehunter.ImageHunter;

import java.io.File;

/**
 * Loads the picker's local images through ImageHunter.
 */
public class WdImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        ImageHunter.with(activity).load(new File(file)).size(width, height).into(imageView);
    }
}
