/*
 * Draws small filled triangles that show a sort direction. In mode 3 an up arrow and a down arrow
 * are stacked with a gap, and sortState picks which one is highlighted (1 up, 2 down). In mode 1
 * only an up arrow is drawn, and in any other mode only a down arrow, always in the active color.
 * setSortState reports each call to an optional SortStateListener, and onMeasure sizes the view
 * from the arrow dimensions alone.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.DisplayUtils;

public class SortingIndicatorView extends View {
    private int activeColor;
    private int inactiveColor = Color.parseColor("#F6988A");
    private float arrowHeight;
    private float arrowWidth;
    private int sortState;
    private int mode;
    private float gap;
    private Paint paint;
    private SortingIndicatorView.SortStateListener listener;

    public SortingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, DesignResources.Styleable.SortingIndicatorView, defStyleAttr, 0);
        int active = array.getColor(DesignResources.Styleable.SortingIndicatorView_activeColor, Color.parseColor("#D42309"));
        int inactive = array.getColor(DesignResources.Styleable.SortingIndicatorView_inactiveColor, Color.parseColor("#F6988A"));
        // The arrow size defaults to 5dp converted to pixels; the same value becomes both the
        // arrow's width and its height.
        float arrowSize = array.getDimension(DesignResources.Styleable.SortingIndicatorView_arrowSize, DisplayUtils.dpToPx(this.getContext(), 5.0F));
        int initialSortState = array.getInt(DesignResources.Styleable.SortingIndicatorView_sortState, 1);
        int initialMode = array.getInt(DesignResources.Styleable.SortingIndicatorView_mode, 3);
        array.recycle();
        // The listener is still null here, so setting the initial state fires no callback;
        // postInvalidate only schedules a redraw, so the sizes and paint set below exist before
        // onDraw runs.
        this.setSortState(initialSortState);
        this.setMode(initialMode);
        this.arrowHeight = arrowSize;
        this.arrowWidth = this.arrowHeight;
        // The gap between stacked arrows is half an arrow; with 10px arrows the gap is 5px.
        this.gap = this.arrowWidth / 2.0F;
        this.setColors(active, inactive);
        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Does not invalidate; the new colors show on the next draw.
     */
    public void setColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mode != 3) {
            if (this.mode == 1) {
                this.drawUpArrow(canvas, true);
            } else {
                this.drawDownArrow(canvas, true);
            }
        } else {
            // A sortState other than 1 or 2 leaves both arrows inactive.
            this.drawUpArrow(canvas, this.sortState == 1);
            canvas.save();
            // Moves the origin below the up arrow and the gap; save and restore undo the shift for
            // anything drawn later.
            canvas.translate(0.0F, this.arrowHeight + this.gap);
            this.drawDownArrow(canvas, this.sortState == 2);
            canvas.restore();
        }

    }

    private void drawUpArrow(Canvas canvas, boolean active) {
        this.paint.setColor(active ? this.activeColor : this.inactiveColor);
        Path path = new Path();
        // Apex at top centre, base along the bottom edge.
        path.moveTo(this.arrowWidth / 2.0F, 0.0F);
        path.lineTo(0.0F, this.arrowHeight);
        path.lineTo(this.arrowWidth, this.arrowHeight);
        path.close();
        canvas.drawPath(path, this.paint);
    }

    private void drawDownArrow(Canvas canvas, boolean active) {
        this.paint.setColor(active ? this.activeColor : this.inactiveColor);
        Path path = new Path();
        path.reset();
        // Base along the top edge, apex at bottom centre.
        path.moveTo(0.0F, 0.0F);
        path.lineTo(this.arrowWidth, 0.0F);
        path.lineTo(this.arrowWidth / 2.0F, this.arrowHeight);
        path.close();
        canvas.drawPath(path, this.paint);
    }

    public void setSortState(int sortState) {
        int oldSortState = this.sortState;
        this.sortState = sortState;
        if (this.listener != null) {
            // Called on every set, even when the new state equals the old one, with the new state
            // passed before the old.
            this.listener.onSortStateChanged(this, sortState, oldSortState);
        }

        this.postInvalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        this.postInvalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored and fractions are truncated. Example: 10px arrows
        // with a 5px gap give 10 by 25 in mode 3 and 10 by 10 otherwise.
        if (this.mode != 3) {
            this.setMeasuredDimension((int)this.arrowWidth, (int)this.arrowHeight);
        } else {
            this.setMeasuredDimension((int)this.arrowWidth, (int)(this.arrowHeight * 2.0F + this.gap));
        }

    }

    public interface SortStateListener {
        void onSortStateChanged(SortingIndicatorView view, int newState, int oldState);
    }
}
