/*
 * A builder gathers the options per instance, and start copies them onto the shared
 * ImageLoaderProvider and the compression settings into static fields. The static copies exist
 * because obtainResult is static and runs later, in onActivityResult, with no builder at hand. The
 * result is therefore read with the settings of the most recent start, whichever instance made it.
 */
package com.qualator.lib.piston;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.imagechooser.imageChooser.ImageLoaderProvider;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择入口: from(activity|fragment), the options, then start(requestCode) opens the image grid;
 * obtainResult(data) in onActivityResult gives the picked paths, compressed to the size asked for.
 */
public class ImagePicker {
    /**
     * Written only by start and read by obtainResult and compressed; a second start before the
     * first result arrives replaces them.
     */
    private static boolean lastCompress;
    private static int lastMaxWidth;
    private static int lastMaxHeight;
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;
    /**
     * By default several images can be picked, up to nine.
     */
    private boolean multiMode = true;
    private int count = 9;
    private boolean showCamera;
    private boolean compress;
    private int maxWidth;
    private int maxHeight;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker from(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker from(Fragment fragment) {
        // requireActivity throws when the fragment is not attached, so this must be called after
        // attachment.
        return new ImagePicker(fragment.requireActivity(), fragment);
    }

    /**
     * Calling count afterwards changes the limit, but the picker stays in single mode.
     */
    public ImagePicker single() {
        multiMode = false;
        count = 1;
        return this;
    }

    public ImagePicker count(int count) {
        this.count = count;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /**
     * A side of 0 or less is not limited.
     */
    public ImagePicker maxSize(int maxWidth, int maxHeight) {
        // Negative sides become 0, e.g. maxSize(-5, 800) stores 0 and 800.
        this.maxWidth = Math.max(0, maxWidth);
        this.maxHeight = Math.max(0, maxHeight);
        return this;
    }

    public void start(int requestCode) {
        // The provider is shared, so each start overwrites the options of the previous one.
        ImageLoaderProvider provider = ImageLoaderProvider.getInstance();
        provider.setImageLoader(new WdImageLoader());
        provider.setMultiMode(multiMode);
        provider.setSelectLimit(count);
        provider.setShowCamera(showCamera);
        lastCompress = compress;
        lastMaxWidth = maxWidth;
        lastMaxHeight = maxHeight;
        // The application context is kept, not the activity, so compression can reach the cache
        // directory after the activity is gone.
        appContext = activity.getApplicationContext();
        // piston's callers read RESULT_OK, as its preview and edit screens return
        Intent intent = new Intent(activity, ImageGridActivity.class).putExtra("result_code", Activity.RESULT_OK);
        // Starting from the fragment makes the result arrive in the fragment's onActivityResult,
        // not the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<String> obtainResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        // No data or no items gives an empty list, never null.
        ArrayList<ImageItem> items = data == null ? null : (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
        if (items == null) {
            return paths;
        }
        for (ImageItem item : items) {
            // Compression runs synchronously for each image in turn, so this call lasts until
            // every image is done.
            paths.add(lastCompress ? compressed(item.path) : item.path);
        }
        return paths;
    }

    private static String compressed(String path) {
        File source = new File(path);
        // The output name joins the hex hash of the source's absolute path with its file name,
        // e.g. a source b.jpg becomes piston_<hash>_b.jpg in the cache directory, so the same
        // source always writes to the same file.
        File out = new File(appContext.getCacheDir(), "piston_" + Integer.toHexString(source.getAbsolutePath().hashCode()) + "_" + source.getName());
        CompressResult result = VDImageCompress.with(appContext)
                .addRequest(CompressRequest.from(source)
                        .setCompressOptions(new JpegCompressOptions.Builder().maxWidth(lastMaxWidth).maxHeight(lastMaxHeight).build())
                        .setOutPath(out.getAbsolutePath(), true))
                .compressSingleSync();
        // Falls back to the original path when compression fails or gives no output path.
        return result.isSuccess() && result.getOutputPath() != null ? result.getOutputPath() : path;
    }
}
