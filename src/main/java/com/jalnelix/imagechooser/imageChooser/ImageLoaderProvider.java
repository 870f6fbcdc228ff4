/*
 * One shared instance holds the picker settings that the image chooser screens read, including the
 * ImageLoader that draws thumbnails, and it starts the system camera. takePicture must run before
 * getTakeImageFile is used, because it creates the file the camera writes to and stores it here.
 * Each call overwrites that field.
 */
package com.jalnelix.imagechooser.imageChooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jalnelix.imagechooser.imageChooser.view.CropImageView;

import java.io.File;

/**
 * 图片选择的配置 (shared by the picker screens) and the camera entry.
 */
public class ImageLoaderProvider {
    /**
     * Created eagerly, so getInstance never returns null and every screen sees the same settings.
     */
    private static final ImageLoaderProvider INSTANCE = new ImageLoaderProvider();

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean multiMode = true;
    /**
     * Defaults: camera shown, several picks allowed, up to 9 at once.
     */
    private int selectLimit = 9;
    private boolean crop;
    private boolean saveRectangle;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth;
    private int focusHeight;
    private int outPutX;
    private int outPutY;
    private File takeImageFile;

    public static ImageLoaderProvider getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Returns the same loader as getImageLoader.
     */
    public ImageLoader getPreviewImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public File getTakeImageFile() {
        return takeImageFile;
    }

    /**
     * Opens the camera, which writes the photo to getTakeImageFile().
     */
    public void takePicture(Activity activity, int requestCode) {
        // Uses the external cache when it is available, else the internal cache, with a camera
        // subfolder under it.
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "camera");
        dir.mkdirs();
        // The name carries the current time in milliseconds, so successive shots get different
        // files.
        takeImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // FileProvider needs a provider with this authority declared in the manifest whose paths
        // cover this folder; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".webview.provider", takeImageFile);
        // The write grant lets the camera app write through the content URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
