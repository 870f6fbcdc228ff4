/*
 * Deprecated Topbar subclass that adds no behaviour: each of its three constructors passes its
 * arguments straight to the matching Topbar constructor, and DecorView finds an instance by id in
 * its inflated layout.
 */
package com.peltevan.direct.library.librarybase.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

@Deprecated
public class TitlebarView extends Topbar {
    private static final Logger logger = LoggerFactory.getLogger(TitlebarView.class.getSimpleName());

    public TitlebarView(Context context) {
        super(context);
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitlebarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
