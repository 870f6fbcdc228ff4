/*
 * Inflates a fixed layout into this RelativeLayout and drives its icon and title views from code
 * or from the title and icon attributes. A view is shown only when there is something to display:
 * a null icon or an empty title makes the matching view GONE.
 */
package com.fenvolin.lib.design.utils.page;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.design.DesignResources;

/**
 * 默认一个提示框，用于页面<p/>
 * icon 可以为空<p/>
 * title 为空则不显示
 */
public class PageTipsView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;

    public PageTipsView(Context context) {
        this(context, null);
    }

    public PageTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, DesignResources.Styleable.PageTipsView,
                defStyleAttr, 0);
        CharSequence tip = typedArray.getText(DesignResources.Styleable.PageTipsView_title);
        Drawable iconDrawable = typedArray.getDrawable(DesignResources.Styleable.PageTipsView_icon);
        typedArray.recycle();
        // Inflation must come before the lookups and setters, since the icon and title views only
        // exist after it.
        inflate(getContext(), DesignResources.Layout.page_tips_view, this);
        iconView = (ImageView) findViewById(android.R.id.icon);
        titleView = (TextView) findViewById(android.R.id.title);
        setTitle(tip);
        setIcon(iconDrawable);
    }

    public void setIcon(Drawable drawable){
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(drawable == null?GONE:VISIBLE);
    }

    public void setTitle(CharSequence title){
        // Null counts as empty; the previous text stays in the view while it is hidden.
        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(GONE);
        }else{
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }
}
