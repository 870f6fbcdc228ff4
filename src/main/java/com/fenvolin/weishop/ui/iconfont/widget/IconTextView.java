/*
 * TextView that shows an icon glyph as its text in the shared icon font and can paint a circle or
 * rounded rectangle behind it. The constructor reads the same IconView attributes as the image
 * variant and applies them through the setters. The icon typeface is set when the view is attached
 * and cleared on detach, so the text renders as icons only while attached. onDraw writes the view
 * size into the ShapeAttrs shared with the renderer, draws the shape, then the text over it.
 */
package com.fenvolin.weishop.ui.iconfont.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvolin.weishop.ui.iconfont.IconFontManager;
import com.fenvolin.weishop.ui.iconfont.widget.shape.CircleShape;
import com.fenvolin.weishop.ui.iconfont.widget.shape.RoundRectShape;
import com.fenvolin.weishop.ui.iconfont.widget.shape.Shape;
import com.fenvolin.weishop.ui.res.StyleAttrs;

/**
 * 字体图标TextView
 */
public class IconTextView extends TextView {

    private int iconType;

    private Shape renderer;
    private Shape.ShapeAttrs renderParams;

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.StyleableIds.IconView, defStyleAttr, 0);

        String iconText = a.getString(StyleAttrs.StyleableIds.IconView_iconName);
        int iconColor = a.getColor(StyleAttrs.StyleableIds.IconView_iconColor, 0xFF000000);
        // Defaults to 24 dp converted to pixels; the value is then used as pixels and not scaled
        // again.
        int iconSize = a.getDimensionPixelSize(StyleAttrs.StyleableIds.IconView_iconSize, dpToPx(24));
        int iconType = a.getInt(StyleAttrs.StyleableIds.IconView_iconType, 0);

        int iconOutlineColor = a.getColor(StyleAttrs.StyleableIds.IconView_iconOutlineColor, 0x00000000);
        float iconSpacing = a.getDimensionPixelSize(StyleAttrs.StyleableIds.IconView_iconSpacing, dpToPx(4));
        int iconBackgroundColor = a.getColor(StyleAttrs.StyleableIds.IconView_iconBackgroundColor, 0x00000000);
        float iconPadding = a.getDimensionPixelSize(StyleAttrs.StyleableIds.IconView_iconPadding, dpToPx(6));

        a.recycle();

        renderParams = new Shape.ShapeAttrs();

        // Centring the glyph both ways keeps it in the middle of a shape drawn over the whole
        // view.
        setGravity(Gravity.CENTER);

        setIconText(iconText);
        setIconColor(iconColor);
        setIconSize(iconSize);
        setIconType(iconType);

        setIconOutlineColor(iconOutlineColor);
        setIconSpacing(iconSpacing);
        setIconBackgroundColor(iconBackgroundColor);
        setIconPadding(iconPadding);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the font name is unregistered this passes null, which keeps the default typeface.
        setTypeface(IconFontManager.getInstance().getTypeface(getContext(), "qualator_iconfont"));
        // Drops the extra top and bottom room TextView adds for accents, so the glyph sits closer
        // to the vertical centre.
        setIncludeFontPadding(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reset before super runs, so the detached view no longer holds the icon typeface.
        setTypeface(null);
        super.onDetachedFromWindow();
    }

    public void setIconText(String iconText) {
        setText(iconText);
    }

    public void setIconColor(int iconColor) {
        setTextColor(iconColor);
    }

    public void setIconSize(int iconSize) {
        // Size is in pixels, unlike IconImageView.setIconSize, which takes dp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
    }

    public void setIconType(int iconType) {
        // Type 0 equals the field's initial value, so it returns early with no renderer; 1 gives a
        // circle, 2 a rounded rectangle, anything else none.
        if (this.iconType == iconType) {
            return;
        }
        this.iconType = iconType;

        // Detaches the old renderer from the shared attrs before it is replaced.
        if (renderer != null) {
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
        int width = getWidth();
        int height = getHeight();
        // Zero before layout, when no shape is drawn.
        if (width != 0 && height != 0) {
            renderParams.width = width;
            renderParams.height = height;

            if (renderer != null) {
                renderer.draw(canvas);
            }
        }
        // Text is drawn after the shape so it sits on top.
        super.onDraw(canvas);
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
