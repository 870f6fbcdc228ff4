/*
 * Draws a frame over a RelativeLayout: a rectangle inset 44 px plus up to four corner bitmaps,
 * each scaled into an 88×88 square when its DecorationConfig flag allows. The bitmaps, paint and
 * initialized flag are static and shared by every instance, and a constructor throws unless
 * initDecorationView has set that flag. setVisibility is routed to a decoration flag that only turns this drawing
 * on or off, followed by a redraw.
 */
package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DecorationView extends RelativeLayout {


    private static Bitmap topLeftBitmap;
    private static Bitmap bottomRightBitmap;
    private static Bitmap topRightBitmap;
    private static Bitmap lowerRightBitmap;
    private static Paint paint = new Paint();
    private static boolean initialized = false;
    protected DecorationConfig decorator;
    private boolean visible = true;

    /**
     * Sets the shared corner bitmaps (any may be null) and lets the constructors run.
     */
    public static void initDecorationView(Bitmap topLeft, Bitmap topRight, Bitmap bottomRight, Bitmap lowerRight) {
        topLeftBitmap = topLeft;
        topRightBitmap = topRight;
        bottomRightBitmap = bottomRight;
        lowerRightBitmap = lowerRight;
        initialized = true;
    }

    public DecorationView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; setWillNotDraw(false) is what makes the frame draw at
        // all.
        if (!initialized) {
            throw new RuntimeException("need call initDecorationView");
        } else {
            this.setWillNotDraw(false);
        }
    }

    public DecorationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!initialized) {
            throw new RuntimeException("need call initDecorationView");
        } else {
            this.setWillNotDraw(false);
        }
    }

    public DecorationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!initialized) {
            throw new RuntimeException("need call initDecorationView");
        } else {
            this.setWillNotDraw(false);
        }
    }

    public void setDecorator(DecorationConfig decorator) {
        this.decorator = decorator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a config or while hidden, only what the superclass draws appears.
        if (this.decorator == null) {
            return;
        }
        if (!this.visible) {
            return;
        }
        canvas.save();
        // The inset of 44 is half the 88 corner size, so a 300×200 view gives the rectangle (44,
        // 44, 256, 156), running through each corner square's centre.
        canvas.drawRect(new Rect(44, 44, this.getWidth() - 44, this.getHeight() - 44), paint);
        // anti-alias and bitmap filtering for the scaled corner bitmaps
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        if (topLeftBitmap != null && this.decorator.isTopLeftShown()) {
            Bitmap bitmap = topLeftBitmap;
            // The full source bitmap is scaled into the 88×88 square at the top-left, whatever its
            // own size.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), topLeftBitmap.getHeight()),
                    new Rect(0, 0, 88, 88), paint);
        }
        if (bottomRightBitmap != null && this.decorator.isBottomRightShown()) {
            Bitmap bitmap = bottomRightBitmap;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bottomRightBitmap.getHeight()),
                    new Rect(this.getWidth() - 88, this.getHeight() - 88, this.getWidth(), this.getHeight()), paint);
        }
        if (topRightBitmap != null && this.decorator.isTopRightShown()) {
            Bitmap bitmap = topRightBitmap;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), topRightBitmap.getHeight()),
                    new Rect(this.getWidth() - 88, 0, this.getWidth(), 88), paint);
        }
        if (lowerRightBitmap != null && this.decorator.isLowerRightShown()) {
            Bitmap bitmap = lowerRightBitmap;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), lowerRightBitmap.getHeight()),
                    new Rect(this.getWidth() - 88, this.getHeight() - 88, this.getWidth(), this.getHeight()), paint);
        }
        canvas.restore();
    }

    public void setDecorationVisible(boolean visible) {
        this.visible = visible;
        // postInvalidate queues the redraw, so this can be called off the UI thread.
        this.postInvalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        // Both INVISIBLE and GONE hide only the frame and corners; the value is not passed to the
        // superclass here.
        if (visibility == VISIBLE) {
            this.setDecorationVisible(true);
        } else {
            this.setDecorationVisible(false);
        }

    }

}
