/*
 * Lays out a horizontal settings-style row: an inflated layout supplies an icon, a title block
 * holding primary and secondary text, a spacer and an arrow. The constructor reads styled
 * attributes, inflates the row, and only then calls the setters, because every setter dereferences
 * a view field that initViews fills. Extra children carry CellView.LayoutParams whose before or
 * after value places them next to the icon, title or arrow. onMeasure sizes the title block to its
 * text width, capped by the space left over, and gives any remainder to the spacer. onDraw paints
 * optional top and bottom divider bands in a state-dependent color.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.DisplayUtils;

public class CellView extends LinearLayout {

    private ImageView iconView;
    private View titleView;
    private TextView primaryText;
    private TextView secondaryText;
    private ImageView arrowView;

    private boolean showTopDivider;
    private boolean showBottomDivider;
    private ColorStateList dividerColor;
    private float dividerWidth;
    private float dividerLeftInset;
    private float dividerRightInset;
    private float bottomDividerLeftInset;
    private float bottomDividerRightInset;

    private Paint dividerPaint;

    private View spacerView;

    public CellView(Context context) {
        this(context, null);
    }

    public CellView(Context context, AttributeSet attrs) {
        this(context, attrs, DesignResources.Attr.cellViewStyle);
    }

    public CellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray =  context.obtainStyledAttributes(attrs, DesignResources.Styleable.cellView, defStyleAttr, 0);
        Drawable icon = typedArray.getDrawable(DesignResources.Styleable.cellView_cell_icon);
        CharSequence title = typedArray.getText(DesignResources.Styleable.cellView_cell_title);
        CharSequence subtitle = typedArray.getText(DesignResources.Styleable.cellView_cell_subtitle);
        Drawable arrow = typedArray.getDrawable(DesignResources.Styleable.cellView_cell_arrow);
        showTopDivider = typedArray.getBoolean(DesignResources.Styleable.cellView_cell_showTopDivider, false);
        showBottomDivider = typedArray.getBoolean(DesignResources.Styleable.cellView_cell_showBottomDivider, false);
        dividerColor = typedArray.getColorStateList(DesignResources.Styleable.cellView_cell_dividerColor);
        // The divider thickness is both the paint stroke width and the height of each band drawn
        // in onDraw.
        dividerWidth = typedArray.getDimension(DesignResources.Styleable.cellView_cell_dividerWidth, context.getResources().getDimension(DesignResources.Dimen.design_dividerThickness));
        dividerLeftInset = typedArray.getDimension(DesignResources.Styleable.cellView_cell_dividerLeftInset, 0);
        dividerRightInset = typedArray.getDimension(DesignResources.Styleable.cellView_cell_dividerRightInset, 0);
        bottomDividerLeftInset = typedArray.getDimension(DesignResources.Styleable.cellView_cell_bottomDividerLeftInset, 0);
        bottomDividerRightInset = typedArray.getDimension(DesignResources.Styleable.cellView_cell_bottomDividerRightInset, 0);

        // A value of -1 means no text appearance was set; it is checked again below.
        int primaryTextAppearance = typedArray.getResourceId(DesignResources.Styleable.cellView_cell_primaryTextAppearance, -1);
        int secondaryTextAppearance = typedArray.getResourceId(DesignResources.Styleable.cellView_cell_secondaryTextAppearance, -1);
        int titleColor = typedArray.getColor(DesignResources.Styleable.cellView_cell_titleColor, Color.parseColor("#222222"));
        // Sizes are read in pixels, with 16dp converted as the default, and converted back to dp
        // when applied, since the setters take dp.
        float titleSize = typedArray.getDimension(DesignResources.Styleable.cellView_cell_titleSize, DisplayUtils.dpToPx(getContext(), 16.0F));
        boolean isTitleBold = typedArray.getBoolean(DesignResources.Styleable.cellView_cell_titleBold, false);
        boolean isTitleSelectable = typedArray.getBoolean(DesignResources.Styleable.cellView_cell_titleSelectable, false);
        boolean isTitleSingleLine = typedArray.getBoolean(DesignResources.Styleable.cellView_cell_titleSingleLine, true);

        int subtitleColor = typedArray.getColor(DesignResources.Styleable.cellView_cell_subtitleColor, Color.parseColor("#9A9A9A"));
        float subtitleSize = typedArray.getDimension(DesignResources.Styleable.cellView_cell_subtitleSize, DisplayUtils.dpToPx(getContext(), 14.0F));
        boolean isSubtitleSelectable = typedArray.getBoolean(DesignResources.Styleable.cellView_cell_subtitleSelectable, false);
        // getColor and getDimension return the default when an attribute is absent, so hasValue is
        // the only way to tell an explicit value apart from the fallback.
        boolean hasTitleColor = typedArray.hasValue(DesignResources.Styleable.cellView_cell_titleColor);
        boolean hasTitleSize = typedArray.hasValue(DesignResources.Styleable.cellView_cell_titleSize);
        boolean hasSubtitleColor = typedArray.hasValue(DesignResources.Styleable.cellView_cell_subtitleColor);
        boolean hasSubtitleSize = typedArray.hasValue(DesignResources.Styleable.cellView_cell_subtitleSize);
        typedArray.recycle();

        // Without a cell_dividerColor attribute, the primary color resource is used so that onDraw
        // always has a state list to read.
        if (dividerColor == null) {
            dividerColor = ColorStateList.valueOf(getResources().getColor(DesignResources.Color.primary));
        }
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(false);
        dividerPaint.setStrokeWidth(dividerWidth);

        setOrientation(HORIZONTAL);
        // A ViewGroup skips onDraw by default, so without this the dividers would never be
        // painted.
        setWillNotDraw(false);

        initViews(context);

        setIcon(icon);
        setTitle(title);
        setSubtitle(subtitle);
        setArrow(arrow);

        // Text appearances go first so the explicit title/subtitle color and size set afterwards
        // override them; the default color and size apply only where no appearance is given.
        if (primaryTextAppearance != -1)
            primaryText.setTextAppearance(getContext(), primaryTextAppearance);
        if (secondaryTextAppearance != -1)
            secondaryText.setTextAppearance(getContext(), secondaryTextAppearance);

        // An explicit color or size still wins over a text appearance, and the default wins when
        // no appearance was given.
        if (primaryTextAppearance == -1 || hasTitleColor)
            setTitleColor(titleColor);
        if (primaryTextAppearance == -1 || hasTitleSize)
            setTitleTextSize(DisplayUtils.pxToDp(getContext(), titleSize));
        // Bold is only ever added here; false leaves whatever typeface the appearance set.
        if (isTitleBold)
            primaryText.setTypeface(null, Typeface.BOLD);
        setTitleSingleLine(isTitleSingleLine);
        setTitleSelectable(isTitleSelectable);

        setSubtitleSelectable(isSubtitleSelectable);
        if (secondaryTextAppearance == -1 || hasSubtitleColor)
            setSubtitleColor(subtitleColor);
        if (secondaryTextAppearance == -1 || hasSubtitleSize)
            setSubtitleTextSize(DisplayUtils.pxToDp(getContext(), subtitleSize));

        // onMeasure dereferences spacerView, so the inflated layout must contain a view with the
        // spacer id.
        spacerView = findViewById(DesignResources.Id.spacer);
    }

    private void initViews(Context context) {
        // With this as root, the inflated children are attached straight to the row through the
        // addView override below.
        inflate(context, DesignResources.Layout.design_view_cell, this);
        iconView = (ImageView) findViewById(DesignResources.Id.icon);
        titleView = findViewById(DesignResources.Id.title);
        primaryText = (TextView) findViewById(DesignResources.Id.primary);
        secondaryText = (TextView) findViewById(DesignResources.Id.secondary);
        arrowView = (ImageView) findViewById(DesignResources.Id.arrow);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        // Views set to GONE are skipped by onMeasure, so a row without an icon reserves no width
        // for it.
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence text) {
        primaryText.setText(text);
    }

    public void setTitleSelectable(boolean selectable) {
        primaryText.setTextIsSelectable(selectable);
    }

    public void setTitleColor(int color) {
        primaryText.setTextColor(color);
    }

    public void setTitleTextSize(float dp) {
        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void setSubtitle(CharSequence text) {
        secondaryText.setText(text);
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the subtitle
        // line entirely.
        secondaryText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setSubtitleColor(int color) {
        secondaryText.setTextColor(color);
    }

    public void setSubtitleSelectable(boolean selectable) {
        secondaryText.setTextIsSelectable(selectable);
    }

    public void setSubtitleTextSize(float dp) {
        secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void setTitleSingleLine(boolean singleLine) {
        primaryText.setSingleLine(singleLine);
    }

    public void setArrow(Drawable arrow) {
        arrowView.setImageDrawable(arrow);
        arrowView.setVisibility(arrow == null ? GONE : VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The color is resolved on every draw from the current drawable state, so pressed or
        // disabled colors show. It falls back to the default color when no state matches.
        dividerPaint.setColor(dividerColor.getColorForState(getDrawableState(), dividerColor.getDefaultColor()));
        if (showTopDivider) {
            // The top band runs from y 0 to the divider width, inset from both sides. For example,
            // width 320, left inset 16 and thickness 1 give the rectangle from (16,0) to (320,1).
            canvas.drawRect(dividerLeftInset, 0, getWidth() - dividerRightInset, dividerWidth, dividerPaint);
        }
        if (showBottomDivider) {
            // The bottom band uses its own insets, so it can be indented differently from the top
            // band.
            canvas.drawRect(bottomDividerLeftInset, getHeight() - dividerWidth, getWidth() - bottomDividerRightInset, getHeight(), dividerPaint);
        }
    }

    /**
     * These three overrides make every child carry CellView.LayoutParams, so addView can cast them
     * and XML children get their cell_before and cell_after values.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Params of another type are first turned into CellView.LayoutParams by the
        // generateLayoutParams override, so the cast holds.
        if (!(params instanceof LayoutParams))
            params = generateLayoutParams(params);
        LayoutParams lp = (LayoutParams) params;
        // before takes priority, and after is only consulted when before is NONE. For example,
        // with the arrow at index 4, before ARROW inserts at 4 and pushes the arrow to 5. after
        // TITLE, with the title at 1, inserts at 2. When both are NONE, the caller's index is
        // kept, so -1 appends.
        switch (lp.before) {
            case ICON:
                index = indexOfChild(iconView);
                break;
            case TITLE:
                index = indexOfChild(titleView);
                break;
            case ARROW:
                index = indexOfChild(arrowView);
                break;
            case NONE:
                switch (lp.after) {
                    case ICON:
                        index = indexOfChild(iconView) + 1;
                        break;
                    case TITLE:
                        index = indexOfChild(titleView) + 1;
                        break;
                    case ARROW:
                        index = indexOfChild(arrowView) + 1;
                        break;
                    default:
                        super.addView(child, index, params);
                        return;
                }
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width inside the padding is shared out. For example, a 360 spec with 16 padding
        // on each side leaves 328.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int totalWidth = 0;
        int totalShinkableWidthChildren = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE)
                continue;
            // Each child is measured against the full parent spec, not against what its siblings
            // leave, so these widths are upper estimates of natural size.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = getOuterWidth(child);
            // Icon and arrow reserve their whole outer width. Other children, including the title
            // and spacer, reserve only their margins here.
            if (child == iconView || child == arrowView) {
                totalWidth += childWidth;
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                totalWidth += (lp.leftMargin + lp.rightMargin);
            }
            // Every visible child except the title and spacer adds its outer width to the amount
            // subtracted for the spacer, and its minimum width to the reserved total. With icon
            // 40, arrow 24, and a text view with margin 10, width 100 and minimum 60, the reserved
            // total is 134 and the subtracted total is 174.
            if (child != titleView && child != spacerView) {
                totalShinkableWidthChildren += childWidth;
                totalWidth += child.getMinimumWidth();
            }
        }

        // A spec of 0 is UNSPECIFIED with size 0, so each text reports its full single-pass
        // natural width, unconstrained by the row.
        primaryText.measure(0, 0);
        secondaryText.measure(0, 0);
        int titleWidth = Math.max(primaryText.getMeasuredWidth(), secondaryText.getMeasuredWidth());
        // Continuing the example, a 200px title is capped to 328 - 134 = 194. A negative remainder
        // clamps to 0.
        titleWidth = Math.max(0, Math.min(titleWidth, width - totalWidth));
        titleView.getLayoutParams().width = titleWidth;
        // Here 328 - 174 - 194 is negative, so the spacer gets 0. With a short title, the spacer
        // takes the gap and pushes the later children to the right edge.
        spacerView.getLayoutParams().width = Math.max(0, width - totalShinkableWidthChildren - titleWidth);
        // The widths written into the title and spacer params are what LinearLayout's pass uses
        // for the final layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getOuterWidth(View child) {
        // leftMargin + width + rightMargin
        int childWidth = child.getMeasuredWidth();
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return childWidth + lp.leftMargin + lp.rightMargin;
    }

    /**
     * XML integers for cell_before and cell_after index the enums by ordinal, so they must follow
     * NONE, ICON, TITLE, ARROW as 0 to 3.
     */
    public static class LayoutParams extends android.widget.LinearLayout.LayoutParams {
        public enum Before {
            NONE, ICON, TITLE, ARROW
        }
        public enum After {
            NONE, ICON, TITLE, ARROW
        }
        public Before before = Before.NONE;
        public After after = After.NONE;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, DesignResources.Styleable.cellLayoutParams);
            int val = a.getInt(DesignResources.Styleable.cellLayoutParams_cell_before, Before.NONE.ordinal());
            before = Before.values()[val];
            val = a.getInt(DesignResources.Styleable.cellLayoutParams_cell_after, After.NONE.ordinal());
            after = After.values()[val];
            a.recycle();
        }

        /**
         * The copy constructors leave before and after at NONE, so converted params keep their
         * given position.
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }
}
