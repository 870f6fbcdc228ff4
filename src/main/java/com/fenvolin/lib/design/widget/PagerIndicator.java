/*
 * Draws a row of page dots: one unselected bitmap per page from the PagerState, plus the selected
 * bitmap slid between slots by the state's position and offset. Bitmaps come from drawable
 * resources, flattened by drawableToBitmap. onMeasure sizes the row from the page count, the wider
 * and taller of the two bitmaps and the spacing, and onDraw uses the same figures to place each
 * dot, centred by default. Until setPagerState is called, onMeasure uses a count of zero and
 * onDraw draws nothing.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.lib.design.DesignResources;

public class PagerIndicator extends View {
    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;
    private float spacing;
    private PagerIndicator.PagerState state;
    /**
     * Redraws on data changes and re-measures on invalidation; postInvalidate lets onChanged be
     * called from any thread.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        public void onChanged() {
            super.onChanged();
            PagerIndicator.this.postInvalidate();
        }

        public void onInvalidated() {
            super.onInvalidated();
            PagerIndicator.this.requestLayout();
        }
    };
    private boolean centered;

    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, DesignResources.Styleable.PagerIndicator, defStyleAttr, 0);
        int selectedId = array.getResourceId(DesignResources.Styleable.PagerIndicator_selectedDrawable, DesignResources.Drawables.pager_indicator_selected);
        int unselectedId = array.getResourceId(DesignResources.Styleable.PagerIndicator_unselectedDrawable, DesignResources.Drawables.pager_indicator_unselected);
        this.centered = array.getBoolean(DesignResources.Styleable.PagerIndicator_centered, true);
        // -1 marks an absent attribute, since a real dimension is never negative.
        float spacingAttr = array.getDimension(DesignResources.Styleable.PagerIndicator_spacing, -1.0F);
        array.recycle();
        this.setSelectedResource(selectedId);
        this.setUnselectedResource(unselectedId);
        // Without a spacing attribute, use half the selected bitmap's width.
        this.setSpacing((int)(spacingAttr < 0.0F ? (float)this.selectedBitmap.getWidth() / 2.0F : spacingAttr));
    }

    public void setSelectedBitmap(Bitmap bitmap) {
        this.selectedBitmap = bitmap;
    }

    public void setSelectedResource(int resId) {
        this.setSelectedBitmap(this.loadBitmap(resId));
    }

    public void setUnselectedBitmap(Bitmap bitmap) {
        this.unselectedBitmap = bitmap;
    }

    public void setUnselectedResource(int resId) {
        this.setUnselectedBitmap(this.loadBitmap(resId));
    }

    private Bitmap loadBitmap(int resId) {
        return this.drawableToBitmap(this.getResources().getDrawable(resId));
    }

    public void setSpacing(int spacing) {
        this.spacing = (float)spacing;
    }

    /**
     * Hands in the pager's count, position and offset; invalidate() redraws after they change.
     */
    public void setPagerState(PagerIndicator.PagerState state) {
        this.state = state;
        // Layout is requested as well, because the measured width depends on the page count.
        this.requestLayout();
        this.invalidate();
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is rendered once at its
     * intrinsic size onto an ARGB_8888 bitmap. Bitmap.createBitmap throws for a drawable without a
     * positive intrinsic size, such as a plain color.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
            drawable.draw(bitmapCanvas);
            return bitmap;
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.state != null && this.state.getCount() > 0 && this.unselectedBitmap != null && this.selectedBitmap != null) {
            int count = this.state.getCount();
            int position = this.state.getPosition();
            // The position must fall within 0 to count-1; otherwise nothing is drawn.
            if (count != 0 && position < count && position >= 0) {
                int maxBitmapWidth = Math.max(this.selectedBitmap.getWidth(), this.unselectedBitmap.getWidth());
                int maxBitmapHeight = Math.max(this.selectedBitmap.getHeight(), this.unselectedBitmap.getHeight());
                float left = (float)this.getPaddingLeft();
                float top = (float)this.getPaddingTop();
                if (this.centered) {
                    // Shifts the start so the whole row is centred in the padded area. Example:
                    // width 300, no padding, 3 dots of 20px with spacing 10 make a row of 80, so
                    // left = 150 - 40 = 110.
                    left += (float)(this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2.0F - ((float)(count * maxBitmapWidth) + (float)(count - 1) * this.spacing) / 2.0F;
                    top += (float)(this.getHeight() - this.getPaddingTop() - this.getPaddingBottom()) / 2.0F - (float)maxBitmapHeight / 2.0F;
                }

                // The step is truncated to whole pixels while centring uses the exact spacing, so
                // a fractional spacing can leave the row slightly off centre. Example: 20 + 10 =
                // 30 puts the dots at 110, 140 and 170.
                int step = (int)((float)maxBitmapWidth + this.spacing);

                for(int i = 0; i < count; ++i) {
                    canvas.drawBitmap(this.unselectedBitmap, (float)(i * step) + left, top, (Paint)null);
                }

                // Drawn after the unselected dots so it covers them. Example: position 1 with
                // offset 0.5 gives 30 + 15 = 45, so the selected dot sits at 155, halfway between
                // the second and third dots.
                float selectedOffset = (float)(position * step) + this.state.getOffset() * (float)step;
                canvas.drawBitmap(this.selectedBitmap, selectedOffset + left, top, (Paint)null);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count;
        // Example without an exact width: 3 dots of 20px, spacing 10 and no padding give 80.
        // AT_MOST caps this at the available size, and zero pages leave only the padding.
        if (widthMode != MeasureSpec.EXACTLY) {
            count = this.state == null ? 0 : this.state.getCount();
            int maxBitmapWidth = Math.max(this.selectedBitmap.getWidth(), this.unselectedBitmap.getWidth());
            int desiredWidth = (int)((float)(this.getPaddingLeft() + this.getPaddingRight() + count * maxBitmapWidth) + this.spacing * (float)Math.max(0, count - 1));
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(desiredWidth, width);
            } else {
                width = desiredWidth;
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // The height is the taller bitmap plus the vertical padding, clamped the same way
            // under AT_MOST.
            int desiredHeight = Math.max(this.selectedBitmap.getHeight(), this.unselectedBitmap.getHeight()) + this.getPaddingTop() + this.getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(desiredHeight, height);
            } else {
                height = desiredHeight;
            }
        }

        this.setMeasuredDimension(width, height);
    }

    /**
     * Supplies the page count, the current position and a fractional offset added to it. The
     * offset is multiplied by the dot step, so 1.0 moves the selected dot one full slot.
     */
    public static abstract class PagerState {
        public PagerState() {
        }

        public abstract int getCount();

        public abstract int getPosition();

        public abstract float getOffset();
    }
}
