/*
 * Draws a small pill-shaped badge: a background (a drawable or a plain colour) stretched over the
 * view and rounded by half its height, with optional text centred on it. The constructor reads
 * every style attribute once and fixes the paints. setText measures the text into textBounds and
 * requests layout; onMeasure sizes the view from those bounds plus padding and insets; onDraw
 * centres the text using the same bounds. The size never drops below minSize, and the width is
 * never less than the height, so a short or empty text gives a circle.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.DisplayUtils;

public class BadgeView extends View {

    /** Text to be displayed on the badge. */
    private String text;

    /** Stores the measured bounds of the given text. */
    private final Rect textBounds = new Rect();

    /** Paint used to draw the text. */
    private final Paint textPaint;

    /**
     * Reused by onDraw for the colour background, so no rectangle is allocated per frame.
     */
    private RectF backgroundRect = new RectF();

    /**
     * Set in the constructor; when non-null it is drawn instead of backgroundPaint.
     */
    private Drawable backgroundDrawable;

    /** Paint used to draw the background. */
    @Deprecated
    private Paint backgroundPaint;

    /**
     * Extra space around the text, added in onMeasure only when the text is non-empty; an empty
     * badge is sized by padding and minSize alone.
     */
    private float leftInset;

    private float topInset;

    private float rightInset;

    private float bottomInset;

    /** Minimum size for the badge regardless of the length of the text. */
    private int minSize;

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, DesignResources.Styleable.BadgeView,
                defStyleAttr, 0);

        float fontSize = ta.getDimensionPixelSize(DesignResources.Styleable.BadgeView_textSize,
                DisplayUtils.dpToPx(getContext(), 12.0F));
        int fontColor = ta.getColor(DesignResources.Styleable.BadgeView_textColor, Color.WHITE);
        minSize = ta.getDimensionPixelSize(DesignResources.Styleable.BadgeView_minSize,
                DisplayUtils.dpToPx(getContext(), 8.0F));

        int bgId = ta.getResourceId(DesignResources.Styleable.BadgeView_backgroundDrawable, 0);
        int bgColor = ta.getColor(DesignResources.Styleable.BadgeView_backgroundColor, Color.TRANSPARENT);
        String text = ta.getString(DesignResources.Styleable.BadgeView_text);

        // The background is chosen in this order: an explicit drawable, then a non-transparent
        // colour, then the library's default badge drawable. A colour of exactly Color.TRANSPARENT
        // cannot be told apart from no colour, so it also falls through to the default drawable.
        if (bgId != 0) {
            backgroundDrawable = getResources().getDrawable(bgId);
        } else if (bgColor != Color.TRANSPARENT) {
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setDither(true);
            backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            backgroundPaint.setColor(bgColor);
        } else {
            backgroundDrawable = getResources().getDrawable(DesignResources.Drawables.badgeBackground);
            backgroundPaint = null;
        }

        // -1 marks the shared insets attribute as absent. In that case each side is read
        // separately with a 2dp default; otherwise all four sides take the shared value.
        float padding = ta.getDimensionPixelSize(DesignResources.Styleable.BadgeView_insets, -1);
        if (padding == -1) {
            int def = DisplayUtils.dpToPx(context, 2.0F);
            leftInset = ta.getDimensionPixelSize(DesignResources.Styleable.BadgeView_insetLeft, def);
            topInset = ta.getDimensionPixelSize(DesignResources.Styleable.BadgeView_insetTop, def);
            rightInset = ta.getDimensionPixelSize(DesignResources.Styleable.BadgeView_insetRight, def);
            bottomInset = ta.getDimensionPixelSize(DesignResources.Styleable.BadgeView_insetBottom, def);

        } else {
            leftInset = topInset = rightInset = bottomInset = padding;
        }

        // This applies only when no shared padding attribute is given. A side set explicitly (left
        // also accepts start, right also accepts end) keeps the padding the View constructor
        // already applied, and every other side gets 4dp.
        if (!ta.hasValue(DesignResources.Styleable.BadgeView_padding)) {
            padding = DisplayUtils.dpToPx(context, 4.0F);
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getPaddingRight();
            int bottom = getPaddingBottom();

            left = ta.hasValue(DesignResources.Styleable.BadgeView_paddingLeft) || ta
                    .hasValue(DesignResources.Styleable.BadgeView_paddingStart) ? left : (int) padding;
            top = ta.hasValue(DesignResources.Styleable.BadgeView_paddingTop) ? top : (int) padding;
            right = ta.hasValue(DesignResources.Styleable.BadgeView_paddingRight) || ta
                    .hasValue(DesignResources.Styleable.BadgeView_paddingEnd) ? right : (int) padding;
            bottom = ta.hasValue(DesignResources.Styleable.BadgeView_paddingBottom) ? bottom : (int) padding;

            setPadding(left, top, right, bottom);
        }

        ta.recycle();

        // Initialise text drawing elements.
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(fontColor);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);

        // this.text is still null here, so a missing text attribute makes setText return at once
        // and leaves textBounds at its initial empty rect.
        setText(text);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getMeasuredWidth();
        final float height = getMeasuredHeight();

        // Draw rounded rect.
        if (backgroundDrawable != null) {
            // The bounds come from the measured size, so the background fills the whole view,
            // padding included.
            backgroundDrawable.setBounds(0, 0, (int) width, (int) height);
            // Only a GradientDrawable can take a corner radius; half the height makes it a pill,
            // or a circle when width equals height.
            if (backgroundDrawable instanceof GradientDrawable) {
                ((GradientDrawable) backgroundDrawable).setCornerRadius(height / 2);
            }
            backgroundDrawable.draw(canvas);

        } else if (backgroundPaint != null) {
            backgroundRect.set(0, 0, width, height);
            // The radius is set to be half of the height for rounded corners.
            canvas.drawRoundRect(backgroundRect, height / 2, height / 2, backgroundPaint);
        }

        // Draw text.
        if (!TextUtils.isEmpty(text)) {
            // textBounds is relative to the text origin on the baseline, so subtracting its exact
            // centre from the view centre lines the two centres up. Example: a height of 20 with
            // bounds top -9 and bottom 0 gives centreY -4.5 and a baseline at y 14.5. Only x is
            // floored to whole pixels.
            final float x = width / 2 - textBounds.exactCenterX();
            final float y = height / 2 - textBounds.exactCenterY();
            canvas.drawText(text, (float) Math.floor(x), y, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size comes from text, padding and insets. Example:
        // text bounds of 7 by 9 px, with padding 4 px and insets 2 px per side, give w = 7+8+4 =
        // 19 and h = 9+8+4 = 21; the last step raises w to 21, giving a 21 by 21 circle.
        final float textWidth = textBounds.width();
        final float textHeight = textBounds.height();
        int w = (int) (textWidth + getPaddingLeft() + getPaddingRight());
        int h = (int) (textHeight + getPaddingTop() + getPaddingBottom());

        if (!TextUtils.isEmpty(text)) {
            w += leftInset + rightInset;
            h += topInset + bottomInset;
        }

        if (w < minSize) {
            w = minSize;
        }

        if (h < minSize) {
            h = minSize;
        }

        // Keeping the width at least the height means the half-height radius in onDraw never
        // exceeds half the width.
        if (w < h) {
            w = h;
        }

        setMeasuredDimension(w, h);
    }

    /** Sets the text of the badge view. */
    public void setText(String text) {
        // Unchanged text skips re-measuring. TextUtils.equals treats two nulls as equal, but null
        // and "" as different.
        if (TextUtils.equals(this.text, text)) {
            return;
        }

        this.text = text;

        if (!TextUtils.isEmpty(text)) {
            // The bounds are measured with the text size fixed in the constructor, so they stay
            // valid until the text changes.
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

        } else {
            textBounds.set(0, 0, 0, 0);
        }

        // The bounds changed, so the view must pass through onMeasure again, and be redrawn even
        // when its size stays the same.
        requestLayout();
        invalidate();
    }
}
