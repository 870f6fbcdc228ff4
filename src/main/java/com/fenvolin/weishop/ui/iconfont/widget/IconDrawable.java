/*
 * Draws one icon-font string as a filled vector path sized to the drawable's height and centred in
 * its bounds. The constructor fetches the shared icon typeface. Each draw rebuilds the path from
 * getBounds, measures it, shifts it to the centre and paints it, after an optional stroke pass.
 * Colour, alpha and intrinsic size come from the setters, and alpha is kept in a field and
 * reapplied to the paint at every draw.
 */
package com.fenvolin.weishop.ui.iconfont.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.fenvolin.weishop.ui.iconfont.IconFontManager;

/**
 * 字体图标Drawable
 */
public class IconDrawable extends Drawable {

    private String iconName;

    private Context context;

    /**
     * -1 tells callers there is no intrinsic size until setSize or setIntrinsicSize is called.
     */
    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;

    private int padding;
    private boolean strokeEnabled;

    private Paint textPaint;
    private Paint strokePaint;
    private int alpha = 255;
    private int color;

    private Rect bounds;
    private Path path;
    private RectF pathBounds;

    public IconDrawable(Context context, String iconName) {
        this.context = context.getApplicationContext();
        initPaints();
        // If the font is not registered the typeface is null and the paint keeps its default
        // typeface.
        setIcon(iconName, IconFontManager.getInstance().getTypeface(context, "qualator_iconfont"));
    }

    public String getIconName() {
        return iconName;
    }

    private void initPaints() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setUnderlineText(false);
        textPaint.setAntiAlias(true);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        path = new Path();
        pathBounds = new RectF();
        bounds = new Rect();
    }

    protected IconDrawable setIcon(String iconName, Typeface typeface) {
        this.iconName = iconName;
        textPaint.setTypeface(typeface);
        invalidateSelf();
        return this;
    }

    /**
     * setColor also replaces the paint's alpha, so the colour's own alpha is stored through
     * setAlpha; 0x80FF0000 leaves alpha at 128.
     */
    public IconDrawable setIconColor(int color) {
        textPaint.setColor(color);
        this.color = color;
        setAlpha(Color.alpha(color));
        invalidateSelf();

        return this;
    }

    public void setSize(int iconSize) {
        setIntrinsicSize(iconSize, iconSize);
    }

    public void setIntrinsicSize(int width, int height) {
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // A null or empty name draws nothing.
        if (!TextUtils.isEmpty(iconName)) {
            Rect bounds = getBounds();

            applyPadding(bounds);
            buildPath(bounds);
            centerPath(bounds);
            path.close();

            if (strokeEnabled) {
                canvas.drawPath(path, strokePaint);
            }
            textPaint.setAlpha(alpha);
            canvas.drawPath(path, textPaint);
        }
    }

    private void applyPadding(Rect bounds) {
        // Padding is applied only if it is non-negative and fits twice along both sides; padding
        // 10 on a 15-pixel-wide rect is skipped.
        if (padding >= 0 && (2 * padding) <= bounds.width() && (2 * padding) <= bounds.height()) {
            this.bounds.set(
                    bounds.left + padding,
                    bounds.top + padding,
                    bounds.right - padding,
                    bounds.bottom - padding
            );
        }
    }

    private void buildPath(Rect bounds) {
        // The text size equals the height, and the glyph is laid out from x 0 with its baseline at
        // that height; its real extent is then measured into pathBounds for centring.
        float size = bounds.height();
        textPaint.setTextSize(size);

        String iconName = String.valueOf(this.iconName);
        textPaint.getTextPath(iconName, 0, iconName.length(), 0, bounds.height(), path);
        path.computeBounds(pathBounds, true);
    }

    private void centerPath(Rect bounds) {
        // Shifts the measured path so its centre meets the bounds' centre: with centreX 50, path
        // left 5 and width 30, dx is 50 - 15 - 5 = 30 and the path spans 35 to 65.
        float dx = bounds.centerX() - (pathBounds.width() / 2) - pathBounds.left;
        float dy = bounds.centerY() - (pathBounds.height() / 2) - pathBounds.top;

        path.offset(dx, dy);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        centerPath(bounds);
        path.close();

        super.onBoundsChange(bounds);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Returns true on every call, reporting a change whatever the state set is.
        setAlpha(this.alpha);
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public void clearColorFilter() {
        textPaint.setColorFilter(null);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
