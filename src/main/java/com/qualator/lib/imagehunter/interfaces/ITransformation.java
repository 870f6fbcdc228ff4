/*
 * Returns a Bitmap made from source for the given target width and height.
 */
package com.qualator.lib.imagehunter.interfaces;

import android.graphics.Bitmap;

public interface ITransformation {

    Bitmap transform(Bitmap source, int width, int height);

}
