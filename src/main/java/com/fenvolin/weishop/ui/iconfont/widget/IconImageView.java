/*
 * ImageView that shows an IconDrawable for a named glyph and can paint a circle or rounded
 * rectangle behind it. The constructor reads the IconView attributes and applies them through the
 * setters, name first, because a new drawable drops the colour and size set before it. Shape
 * settings live in one ShapeAttrs shared with the current renderer; onDraw writes the view size
 * into it, lets the renderer draw, then draws the image on top. The drawable field tracks only the
 * drawable this view created, and other image setters clear it, after which the icon setters do
 * nothing.
 */
package com.fenvolin.weishop.ui.iconfont.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.fenvolin.weishop.ui.iconfont.widget.shape.CircleShape;
import com.fenvolin.weishop.ui.iconfont.widget.shape.RoundRectShape;
import com.fenvolin.weishop.ui.iconfont.widget.shape.Shape;
import com.fenvolin.weishop.ui.res.StyleAttrs;

/**
 * 字体图标ImageView
 */
public class IconImageView extends ImageView {

    /**
     * 1 selects a circle, 2 a rounded rectangle, any other value no shape.
     */
    private int iconType;

    private IconDrawable drawable;
    private Shape renderer;
    private Shape.ShapeAttrs renderParams;

    public IconImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.StyleableIds.IconView, defStyleAttr, 0);

        String iconName = a.getString(StyleAttrs.StyleableIds.IconView_iconName);
        int iconColor = a.getColor(StyleAttrs.StyleableIds.IconView_iconColor, 0xFF000000);
        // -1 marks a missing size attribute.
        int iconSize = a.getDimensionPixelSize(StyleAttrs.StyleableIds.IconView_iconSize, -1);
        int iconType = a.getInt(StyleAttrs.StyleableIds.IconView_iconType, 0);

        int iconOutlineColor = a.getColor(StyleAttrs.StyleableIds.IconView_iconOutlineColor, 0x00000000);
        float iconSpacing = a.getDimensionPixelSize(StyleAttrs.StyleableIds.IconView_iconSpacing, dpToPx(4));
        int iconBackgroundColor = a.getColor(StyleAttrs.StyleableIds.IconView_iconBackgroundColor, 0x00000000);
        float iconPadding = a.getDimensionPixelSize(StyleAttrs.StyleableIds.IconView_iconPadding, dpToPx(6));

        a.recycle();

        renderParams = new Shape.ShapeAttrs();

        setScaleType(ScaleType.CENTER);

        setIconName(iconName);
        setIconColor(iconColor);
        if (iconSize >= 0 && drawable != null) {
            // The attribute is already in pixels, so it is not scaled again.
            drawable.setSize(iconSize);
        } else {
            // Reached with -1 when the attribute is absent; setIconSize converts it as dp, so at
            // density 2 the size becomes -2.
            setIconSize(iconSize);
        }
        // Type 0 matches the field's initial value and returns early, leaving no renderer.
        setIconType(iconType);

        setIconOutlineColor(iconOutlineColor);
        setIconSpacing(iconSpacing);
        setIconBackgroundColor(iconBackgroundColor);
        setIconPadding(iconPadding);
    }

    public void setIconName(String iconName) {
        // Names compare ignoring case, so a name differing only in case keeps the old drawable,
        // while a drawable with a null name is always replaced. A replaced drawable loses its
        // colour and size, so those must be set again afterwards.
        if (drawable == null || drawable.getIconName() == null || !drawable.getIconName().equalsIgnoreCase(iconName)) {
            IconDrawable iconDrawable = new IconDrawable(getContext(), iconName);
            setImageDrawable(iconDrawable);
            // setImageDrawable clears the field, so the new drawable is kept after it
            drawable = iconDrawable;
        }
    }

    public void setIconColor(int iconColor) {
        if (drawable != null) {
            drawable.setIconColor(iconColor);
        }
    }

    public void setIconSize(int iconSize) {
        if (drawable != null) {
            // Takes dp here, unlike the pixel attribute in the constructor; 24 dp at density 2
            // gives 48 pixels.
            drawable.setSize(dpToPx(iconSize));
        }
    }

    public void setIconType(int iconType) {
        if (this.iconType == iconType) {
            return;
        }
        this.iconType = iconType;

        if (renderer != null) {
            // Detaches the old renderer from the shared attrs before it is replaced.
            renderer.setAttrs(null);
        }

        if (this.iconType == 1) {
            renderer = new CircleShape();
        } else if (this.iconType == 2) {
            renderer = new RoundRectShape();
        } else {
            renderer = null;
        }

        if (renderer != null) {
            renderer.setAttrs(renderParams);
        }

        invalidate();
    }

    /**
     * The outline colour is stored as the shape's stroke colour. Spacing becomes its stroke width,
     * background its fill colour and padding its radius.
     */
    public void setIconOutlineColor(int outlineColor) {
        renderParams.strokeColor = outlineColor;
        invalidate();
    }

    public void setIconPadding(float padding) {
        renderParams.radius = padding;
        invalidate();
    }

    public void setIconSpacing(float spacing) {
        renderParams.strokeWidth = spacing;
        invalidate();
    }

    public void setIconBackgroundColor(int backgroundColor) {
        renderParams.fillColor = backgroundColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shape is drawn only behind an IconDrawable, not behind images set another way.
        Drawable d = getDrawable();
        if (d instanceof IconDrawable) {
            int width = getWidth();
            int height = getHeight();
            // Before layout the size is zero, so no shape is drawn.
            if (width != 0 && height != 0) {
                renderParams.width = width;
                renderParams.height = height;

                if (renderer != null) {
                    renderer.draw(canvas);
                }
            }
        }
        // Drawn after the shape so the icon sits on top.
        super.onDraw(canvas);
    }

    public int dpToPx(float dp) {
        // The cast truncates: 6 dp at density 1.75 is 10.5 and becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clears the tracked icon on every image change; setIconName sets it again right after
        // calling this.
        this.drawable = null;
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        this.drawable = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.drawable = null;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.drawable = null;
    }
}
