/*
 * Each load stores its source in a field and hands the decoding to a two-thread pool shared by
 * every instance. The finished bitmap is posted back to the view's thread and applied only if that
 * field still holds the same source object, so a later load or a clear makes older results get
 * dropped. The loaded flag, set only when a bitmap is applied, decides whether a placeholder may
 * still be shown, and onMeasure reads the current drawable to size the view.
 */
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image view that loads its picture from a url or a file uri off the main thread, showing a
 * placeholder until the picture arrives. With auto ratio on, its height follows the picture's
 * aspect ratio.
 */
public class WdImageView extends AppCompatImageView {
    /**
     * Static, so at most two images decode at once across all image views; further tasks wait in
     * the pool's queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    private Object source;
    private boolean loaded;
    private boolean enableAutoRatio;

    public WdImageView(Context context) {
        this(context, null);
    }

    public WdImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WdImageView load(String url) {
        return load((Object) url);
    }

    public WdImageView load(Uri uri) {
        return load((Object) uri);
    }

    private WdImageView load(Object src) {
        source = src;
        loaded = false;
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            // A Uri is read through the content resolver; anything else is cast to a String URL
            // and opened, so a string that is not a valid URL fails here.
            try (InputStream in = src instanceof Uri
                    ? getContext().getContentResolver().openInputStream((Uri) src)
                    : new URL((String) src).openStream()) {
                // A stream that fails to open or decode leaves the bitmap null, and the view keeps
                // whatever it was already showing.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap result = bitmap;
            post(() -> {
                // Identity check against the latest source: after load("a") and then load("b"),
                // the result for "a" is discarded even if it arrives last.
                if (source == src && result != null) {
                    loaded = true;
                    setImageBitmap(result);
                }
            });
        });
        return this;
    }

    /**
     * Shown while the picture of the last load is not there yet.
     */
    public WdImageView setPlaceHolderImg(Drawable placeHolder) {
        // Once a bitmap has been applied, the placeholder is ignored; before that it is shown, and
        // it is replaced if the bitmap later arrives.
        if (!loaded) {
            setImageDrawable(placeHolder);
        }
        return this;
    }

    public void clear() {
        // Nulling the source makes any pending result fail the identity check in load.
        source = null;
        loaded = false;
        setImageDrawable(null);
    }

    public void setEnableAutoRatio(boolean enableAutoRatio) {
        this.enableAutoRatio = enableAutoRatio;
        // requestLayout makes onMeasure run again with the new setting.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        // A positive intrinsic width is required, which also rules out a division by zero. For
        // example, a measured width of 300 with a 600 by 400 drawable gives a height of 300 * 400
        // / 600 = 200 px, and the integer division truncates any fraction.
        if (enableAutoRatio && d != null && d.getIntrinsicWidth() > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
        }
    }
}
