package com.qualator.lib.imagehunter.glidehunter.target;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.qualator.lib.imagehunter.interfaces.ITransformation;

import java.security.MessageDigest;

/**
 * Adapts an ITransformation to Glide; a null transformation returns the input bitmap unchanged.
 */
public class TransformationWrapper extends BitmapTransformation {

    private static final byte[] ID_BYTES = "com.qualator.lib.imagehunter.glide.wrapper.TransformationWrapper".getBytes(CHARSET);

    private ITransformation transformation;

    public TransformationWrapper(ITransformation transformation) {
        this.transformation = transformation;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return null != transformation ? transformation.transform(toTransform, outWidth, outHeight) : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal and share a single hash and disk cache key, whatever
        // ITransformation they wrap, so two different transformations would share cache entries.
        return o instanceof TransformationWrapper;
    }

    @Override
    public int hashCode() {
        return "com.qualator.lib.imagehunter.glide.wrapper.TransformationWrapper".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
