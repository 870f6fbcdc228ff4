/*
 * Describes one image request built as a chain of calls. A load method sets the source: a URL or
 * Uri (each with optional headers), a File, or an int. The options that follow each return IHunter
 * so the calls can be chained, and an into method ends the chain by naming where the result goes:
 * an ImageView, one of the Bitmap, Drawable or File targets, or a RemoteViews shown in a
 * notification or in app widgets. resumeRequests, pauseRequests and clearDiskCache return nothing
 * and so cannot be chained.
 */
package com.qualator.lib.imagehunter.interfaces;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.qualator.lib.imagehunter.Format;
import com.qualator.lib.imagehunter.ImageType;
import com.qualator.lib.imagehunter.impl.BitmapTarget;
import com.qualator.lib.imagehunter.impl.DrawableTarget;
import com.qualator.lib.imagehunter.impl.FileTarget;

import java.io.File;
import java.util.Map;

public interface IHunter {

    IHunter load(String url);

    /**
     * The header map goes with the request for this URL only.
     */
    IHunter load(String url, Map<String, String> headers);

    IHunter load(Uri uri);

    IHunter load(Uri uri, Map<String, String> headers);

    IHunter load(File file);

    IHunter load(int value);

    IHunter size(int width, int height);

    IHunter priority(int priority);

    IHunter placeholder(int resource);

    IHunter placeholder(Drawable drawable);

    IHunter error(int resource);

    IHunter error(Drawable drawable);

    /**
     * The listener is told of failure with its exception, or of success with the resource and its
     * Origin.
     */
    IHunter listener(IListener listener);

    IHunter thumbnail(float sizeMultiplier);

    IHunter decodeFormat(Format format);

    IHunter transform(ITransformation transformation);

    IHunter imageType(ImageType imageType);

    IHunter disableDiskCache();

    IHunter skipMemoryCache();

    IHunter dontTransform();

    IHunter dontAnimate();

    IHunter circleCrop();

    IHunter centerCrop();

    IHunter centerInside();

    IHunter disallowHardwareConfig();

    IHunter encodeFormat(Bitmap.CompressFormat format);

    IHunter encodeQuality(int quality);

    IHunter asBitmap();

    IHunter query(int param, boolean value);

    void resumeRequests();

    void pauseRequests();

    void clearDiskCache();

    void into(ImageView view);

    void into(DrawableTarget target);

    void into(BitmapTarget target);

    void into(FileTarget target);

    /**
     * Sends the image to one view inside a RemoteViews shown by the notification with the given
     * id.
     */
    void into(Context context,
              int viewId,
              RemoteViews remoteViews,
              Notification notification,
              int notificationId);

    /**
     * Same as the notification overload above, with a tag added to it.
     */
    void into(Context context,
              int viewId,
              RemoteViews remoteViews,
              Notification notification,
              int notificationId,
              String tag);

    /**
     * Sends the image to one view inside a RemoteViews shown in every app widget listed in
     * widgetIds.
     */
    void into(Context context,
              int viewId,
              RemoteViews remoteViews,
              int[] widgetIds);
}
