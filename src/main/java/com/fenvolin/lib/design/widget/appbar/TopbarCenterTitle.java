/*
 * Shows the title in a centered, single-line, end-ellipsized TextView inflated from a layout into
 * this toolbar, and keeps that view in step by forwarding setTitle and setTitleTextAppearance to
 * it.
 */
package com.fenvolin.lib.design.widget.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvolin.lib.design.DesignResources;

public class TopbarCenterTitle extends Topbar {

    private TextView titleView;

    private int textAppearance;

    private int textColor;

    public TopbarCenterTitle(Context context, AttributeSet attrs) {
        this(context, attrs, DesignResources.StyleAttr.topbarCenterTitleStyle);
    }

    public TopbarCenterTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, DesignResources.Styleable.topbarCenterTitle, defStyleAttr, 0);
        textAppearance = typedArray.getResourceId(DesignResources.Styleable.topbarCenterTitleTextAppearance, 0);
        typedArray.recycle();

        // The inflated layout must contain a TextView with id android.R.id.title, which the
        // following lines configure.
        inflate(context, DesignResources.Layout.topbarCenterTitle, this);
        titleView = (TextView) findViewById(android.R.id.title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Copies any title that was set before titleView existed.
        titleView.setText(getTitle());

        if (textAppearance != 0) {
            titleView.setTextAppearance(context, textAppearance);
        }
        if (textColor != 0) {
            titleView.setTextColor(textColor);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // setTitle can run from the superclass constructor before titleView is assigned, hence the
        // null check.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        // Not passed to super, so only the centered view receives the appearance; it is also kept
        // for later use.
        textAppearance = resId;
        if (titleView != null) {
            titleView.setTextAppearance(context, textAppearance);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle(subtitle);
    }
}
