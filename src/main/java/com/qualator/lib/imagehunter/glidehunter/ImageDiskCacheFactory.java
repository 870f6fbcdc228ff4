/*
 * Glide disk cache factory that puts the cache under the app's external cache directory, or the
 * internal cache directory when no external one is available. The directory is worked out only
 * when Glide asks for it. It is a subfolder named by diskCacheName, or the cache directory itself
 * when that name is null.
 */
package com.qualator.lib.imagehunter.glidehunter;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public class ImageDiskCacheFactory extends DiskLruCacheFactory {

    public ImageDiskCacheFactory(Context context) {
        this(context, "image_manager_disk_cache", DEFAULT_DISK_CACHE_SIZE);
    }

    public ImageDiskCacheFactory(final Context context, final String diskCacheName, int diskCacheSize) {
        super(new CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                File cacheDirectory = context.getExternalCacheDir();
                if (cacheDirectory == null) {
                    cacheDirectory = context.getCacheDir();
                }

                if (cacheDirectory == null) {
                    return null;
                }

                if (diskCacheName != null) {
                    return new File(cacheDirectory, diskCacheName);
                }

                return cacheDirectory;
            }
        }, diskCacheSize);
    }

}
