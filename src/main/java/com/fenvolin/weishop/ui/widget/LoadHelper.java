/*
 * Stores a load state and shows it on a footer view: -1 shows the end hint, 0 and 1 hide
 * everything, 2 shows loading. loadIfNeeded starts a load only when the state is -1 and the
 * condition is missing or its canLoad returns false. Starting a load sets state 2 before calling
 * the callback, so repeated clicks do not start it again.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.weishop.ui.res.StyleAttrs;

@Deprecated
public class LoadHelper {

    //load condition
    private LoadCondition condition;
    //load callback
    private LoadCallback callback;
    //load footer view
    private View footerView;
    //load state
    private int state;

    public interface LoadCondition {
        boolean canLoad(int state);
    }

    public interface LoadCallback {
        void onLoad();
    }

    public interface FooterView {
        /**
         * 显示加载中的状态
         */
        void showLoading();

        /**
         * 隐藏全部提示
         */
        void hideAll();

        /**
         * 显示提示文字
         */
        void showEnd();
    }

    public static class DefaultListViewFooter extends LinearLayout implements FooterView {

        protected Context context;
        protected TextView textView;
        protected View loadingView;

        public DefaultListViewFooter(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private void init(Context context) {
            this.context = context;
            inflate(context, StyleAttrs.Layouts.listViewFooter, this);
            TextView loadFullTextView = (TextView) findViewById(StyleAttrs.Ids.footerText);
            loadFullTextView.setText(StyleAttrs.Strings.footerHint);
            loadingView = findViewById(StyleAttrs.Ids.footerLoading);
            textView = (TextView) findViewById(StyleAttrs.Ids.footerText);
        }

        @Override
        public void showLoading() {
            // INVISIBLE keeps the hidden view's space, so the footer's height stays the same
            // across states.
            textView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideAll() {
            loadingView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showEnd() {
            loadingView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(StyleAttrs.Strings.footerHint);
        }
    }

    final void loadIfNeeded() {
        // Requires state -1 together with a null condition or canLoad(state) returning false.
        if((condition != null ? !condition.canLoad(state) : true) && state == -1) {
            startLoading();
        }
    }

    public void setState(int state) {
        this.state = state;
        if (footerView == null) {
            return;
        }
        // The footer view must implement FooterView; otherwise the cast throws ClassCastException.
        final FooterView loadView = (FooterView) footerView;
        // Any other value only updates the field and leaves the footer as it is.
        switch (state) {
            case -1:
                loadView.showEnd();
                break;
            case 0:
            case 1:
                loadView.hideAll();
                break;
            case 2:
                loadView.showLoading();
                break;
        }
    }

    private void startLoading() {
        // The state changes before the callback runs, so a click during loading finds state 2 and
        // does nothing.
        setState(2);
        if (callback != null) {
            callback.onLoad();
        }
    }

}
