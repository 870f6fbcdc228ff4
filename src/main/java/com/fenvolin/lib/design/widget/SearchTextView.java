/*
 * Customizes the appcompat SearchView. After inflation it zeroes the left and right margins of the
 * search input frame. Its nested SearchTextAutoComplete text field keeps the base class from
 * handling keys before the input method sees them.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.fenvolin.lib.design.DesignResources;

public class SearchTextView extends SearchView {
    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires the search_input_frame view to exist in the inflated layout; only margin-based
        // layout params are changed, and other kinds are left as they are.
        ViewGroup.LayoutParams layoutParams = this.findViewById(DesignResources.Id.search_input_frame).getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)layoutParams;
            marginParams.leftMargin = 0;
            marginParams.rightMargin = 0;
        }

    }

    public static class SearchTextAutoComplete extends SearchView.SearchAutoComplete {
        public SearchTextAutoComplete(Context context) {
            super(context);
        }

        public SearchTextAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SearchTextAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return super.onKeyUp(keyCode, event);
        }

        public void onEditorAction(int actionCode) {
            super.onEditorAction(actionCode);
        }

        /**
         * Returns false without calling super, so the base class's pre-IME key handling is skipped
         * and every key passes on to the input method.
         */
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            return false;
        }
    }
}
