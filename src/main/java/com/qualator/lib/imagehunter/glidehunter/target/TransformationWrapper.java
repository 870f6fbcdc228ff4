/*
 * Adapts a library ITransformation to Glide's BitmapTransformation so it can be applied in a Glide
 * request. When no transformation is given, the bitmap passes through unchanged. Identity is the
 * wrapped object's class name: two wrappers around different instances of one class are
 * interchangeable to Glide.
 */
package com.qualator.lib.imagehunter.glidehunter.target;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.qualator.lib.imagehunter.interfaces.ITransformation;

import java.security.MessageDigest;

public class TransformationWrapper extends BitmapTransformation {

    /**
     * Constant prefix written first into every disk cache key, encoded with the charset from
     * Glide's Key interface.
     */
    private static final byte[] ID_BYTES = "com.qualator.lib.imagehunter.glide.wrapper.TransformationWrapper".getBytes(CHARSET);

    private ITransformation transformation;

    public TransformationWrapper(ITransformation transformation) {
        this.transformation = transformation;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The bitmap pool is not passed on; the wrapped transformation returns its output bitmap
        // directly.
        return null != transformation ? transformation.transform(toTransform, outWidth, outHeight) : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        // Instances are equal when they wrap the same ITransformation class, which also
        // keys the hash and the disk cache.
        return o instanceof TransformationWrapper
                && transformationKey().equals(((TransformationWrapper) o).transformationKey());
    }

    @Override
    public int hashCode() {
        // Combines a fixed class constant with the key's hash, keeping hashCode consistent with
        // equals.
        return 31 * "com.qualator.lib.imagehunter.glide.wrapper.TransformationWrapper".hashCode()
                + transformationKey().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(transformationKey().getBytes(CHARSET));
    }

    private String transformationKey() {
        return null != transformation ? transformation.getClass().getName() : "";
    }
}
