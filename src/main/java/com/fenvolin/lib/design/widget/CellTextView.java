/*
 * Builds a cell row by adding a right-aligned, single-line text value to CellView. The constructor
 * reads text, hint, their colors, size and minimum width from styled attributes. It adds the
 * TextView through CellView's addView with before set to ARROW, so the text lands just left of the
 * arrow slot. Only then are the values applied through the public setters, which all forward to
 * that one TextView.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.DisplayUtils;

public class CellTextView extends CellView {

    private TextView textView;

    public CellTextView(Context context) {
        this(context, null);
    }

    public CellTextView(Context context, AttributeSet attrs) {
        this(context, attrs, DesignResources.Attr.cellTextViewStyle);
    }

    public CellTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, DesignResources.Styleable.cellTextView, defStyleAttr, 0);
        CharSequence text = typedArray.getText(DesignResources.Styleable.cellTextView_android_text);
        ColorStateList textColor = typedArray.getColorStateList(DesignResources.Styleable.cellTextView_android_textColor);
        CharSequence hint = typedArray.getText(DesignResources.Styleable.cellTextView_android_hint);
        ColorStateList hintColor = typedArray.getColorStateList(DesignResources.Styleable.cellTextView_android_textColorHint);
        // Size is read in pixels, with 14dp converted to pixels as the default. It is turned back
        // into whole dp before it reaches setTextSize, because that setter takes an int dp value.
        int textSize = typedArray.getDimensionPixelSize(DesignResources.Styleable.cellTextView_android_textSize, DisplayUtils.dpToPx(context, 14.0F));
        int minWidth = typedArray.getDimensionPixelSize(DesignResources.Styleable.cellTextView_android_minWidth, 0);
        typedArray.recycle();

        textView = new TextView(getContext());
        textView.setGravity(Gravity.RIGHT);
        LayoutParams lp = generateDefaultLayoutParams();
        // Weight lets LinearLayout's own measure pass give this view spare row width beyond its
        // wrapped content.
        lp.weight = 1;
        lp.leftMargin = DisplayUtils.dpToPx(context, 10.0F);
        // CellView.addView reads this and inserts the view at the arrow's index, which moves the
        // arrow one place to the right.
        lp.before = LayoutParams.Before.ARROW;
        lp.gravity = Gravity.CENTER_VERTICAL;
        // This goes through CellView.addView, which needs the CellView.LayoutParams built just
        // above.
        addView(textView, lp);

        setText(text);
        setTextColor(textColor);
        setHint(hint);
        setHintTextColor(hintColor);
        setTextSize(DisplayUtils.pxToDp(context, textSize));
        textView.setSingleLine();
        // CellView.onMeasure counts this minimum width in the space it reserves before sizing the
        // title, so a larger value leaves the title less room.
        textView.setMinimumWidth(minWidth);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(ColorStateList textColor) {
        textView.setTextColor(textColor);
    }

    public void setTextSize(int textSizeDp) {
        // The value is taken as density-independent pixels, so it scales with screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
    }

    public void setHint(CharSequence text) {
        textView.setHint(text);
    }

    public void setHintTextColor(ColorStateList textColor) {
        textView.setHintTextColor(textColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
