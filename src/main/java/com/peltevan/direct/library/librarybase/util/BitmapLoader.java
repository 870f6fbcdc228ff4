package com.peltevan.direct.library.librarybase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.fenvolin.wdutils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches images (as bitmaps or as files) and puts images into the device's album.
 */
public class BitmapLoader {

    /**
     * Copies the file into the album as a JPEG (PNG by its name); false when nothing was stored.
     */
    public static boolean saveFile(Context context, final File file) {
        MediaStoreUtils.Images.ImagesMimeType type = file.getName().toLowerCase().endsWith(".png")
                ? MediaStoreUtils.Images.ImagesMimeType.PNG : MediaStoreUtils.Images.ImagesMimeType.JPEG;
        try {
            Uri uri = MediaStoreUtils.Images.saveImage(context, type, "DCIM/wd_media", file.getName(), file.getName(),
                    file.getName(), new MediaStoreUtils.WriteCallback() {
                        @Override
                        public void write(OutputStream os) {
                            FileInputStream in = null;
                            try {
                                in = new FileInputStream(file);
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    os.write(buffer, 0, n);
                                }
                            } catch (IOException e) {
                                throw new IllegalStateException(e);
                            } finally {
                                IoUtils.closeQuietly(in);
                            }
                        }
                    });
            return uri != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches the image at url; the callback gets the bitmap on the main thread, or onError.
     */
    public static void load(Context context, String url, final LoadCallback<Bitmap> callback) {
        callback.onStart();
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onResult(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onError();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Fetches the images at urls, one after another, into files; the callback gets them all in
     * order, or onError at the first that fails.
     */
    public static void load(Context context, List<String> urls, LoadCallback<List<File>> callback) {
        callback.onStart();
        loadFiles(context.getApplicationContext(), urls, new ArrayList<File>(), callback);
    }

    private static void loadFiles(final Context context, final List<String> urls, final List<File> files,
                                  final LoadCallback<List<File>> callback) {
        if (files.size() == urls.size()) {
            callback.onResult(files);
            return;
        }
        Glide.with(context).downloadOnly().load(urls.get(files.size())).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                files.add(resource);
                loadFiles(context, urls, files, callback);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onError();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * The outcome of a load; each method does nothing unless overridden.
     */
    public abstract static class LoadCallback<T> {
        protected final Context context;

        public LoadCallback(Context context) {
            this.context = context;
        }

        public void onStart() {
        }

        public void onResult(T result) {
        }

        public void onError() {
        }
    }
}
