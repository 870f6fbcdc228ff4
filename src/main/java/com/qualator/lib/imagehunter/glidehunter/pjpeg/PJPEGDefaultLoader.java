/*
 * Shows a partial preview of a progressive JPEG in a view while its download is still running. The
 * view is held weakly; when PJPEGLoaderManager.DELEGATE passes on partial bytes for a URL, update
 * checks that the view is an ImageView whose tag is a running Glide Request whose model string
 * equals that URL. It then decodes the bytes and posts the bitmap to the main thread. A loader
 * whose view has been collected or is not an ImageView removes itself from the manager instead.
 */
package com.qualator.lib.imagehunter.glidehunter.pjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class PJPEGDefaultLoader implements PJPEGLoader {

    private final WeakReference<View> viewRef;

    public PJPEGDefaultLoader(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void update(String url, byte[] srcBitmap) {
        View view = viewRef.get();
        if (view == null || !(view instanceof ImageView)) {
            PJPEGLoaderManager.remove(this);
            return;
        }
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof Request)) return;
        if (!((Request) tag).isRunning()) return;
        Object model = getModel((Request) tag);
        // The view may now be loading a different URL, and bytes from another download must not be
        // shown in it.
        if (model == null || !TextUtils.equals(url, model.toString())) return;
        ImageView imageView = (ImageView) view;
        try {
            // terminate the partial data with an EOI marker so it decodes
            srcBitmap[srcBitmap.length - 2] = (byte) 0xFF;
            // The array ends just after a 0xFF 0xDA scan-start marker, so these two writes turn
            // that marker into 0xFF 0xD9 and the decoder sees only the scans before it.
            srcBitmap[srcBitmap.length - 1] = (byte) 0xD9;
            Bitmap result = BitmapFactory.decodeByteArray(srcBitmap, 0, srcBitmap.length);
            // Decoding runs on the calling thread, but setImageBitmap must run on the main thread.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(result);
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Glide's Request has no getter for its model, so it is read from SingleRequest's field; any
     * other kind of request gives null and gets no preview.
     */
    private static Object getModel(Request request) {
        try {
            Field field = request.getClass().getDeclaredField("model");
            // Lets the read succeed even when the field is not public.
            field.setAccessible(true);
            return field.get(request);
        } catch (Exception e) {
            return null;
        }
    }
}
