/*
 * Resolves a theme attribute and wraps the incoming context in the resulting theme before
 * AppBarLayout's constructor runs, so the bar and its children inflate with that overlay.
 */
package com.fenvolin.lib.design.widget.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.DesignResources;

public class AppBarThemeLayout extends AppBarLayout {

    public AppBarThemeLayout(Context context) {
        super(applyThemeWrapper(context));
    }

    public AppBarThemeLayout(Context context, AttributeSet attrs) {
        super(applyThemeWrapper(context), attrs);
    }

    static Context applyThemeWrapper(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(DesignResources.StyleAttr.themeAttr, outValue, true);
        int resid = outValue.resourceId;
        // A resource id of 0 means the attribute is missing or is not a reference, so no wrapper
        // is created.
        if (resid != 0) {
            return new ContextThemeWrapper(context, resid);
        } else {
            return context;
        }
    }
}
