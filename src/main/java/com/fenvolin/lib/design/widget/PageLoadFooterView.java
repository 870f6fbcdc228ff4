/*
 * Footer for paged loading that a PageLoader drives through the PageStateView callbacks, toggling
 * a progress view and a message text inside an inflated layout. The message comes from the message
 * attribute, except after showError, which puts a fixed prompt text in its place. onMeasure
 * shrinks the footer to zero height when it is hidden.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.loader.page.PageLoader;
import com.fenvolin.lib.design.utils.loader.page.PageStateView;

public class PageLoadFooterView extends RelativeLayout implements PageStateView {
    protected final View progressBar;
    protected final TextView messageView;
    private CharSequence message;
    private boolean keepVisible = true;
    private PageLoader pageLoader;

    public PageLoadFooterView(Context context) {
        this(context, (AttributeSet)null);
    }

    public PageLoadFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, DesignResources.StyleAttr.pageLoadFooterViewStyle);
    }

    public PageLoadFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes resolve through the library's default footer style when no explicit style is
        // given.
        TypedArray array = context.obtainStyledAttributes(attrs, DesignResources.Styleable.PageLoadFooterView, defStyleAttr, 0);
        this.message = array.getString(DesignResources.Styleable.PageLoadFooterView_message);
        // A custom layout may be supplied, but it must contain views with android.R.id.progress
        // and android.R.id.message, because both are used without null checks.
        int layoutId = array.getResourceId(DesignResources.Styleable.PageLoadFooterView_layout, DesignResources.Layout.page_load_footer);
        array.recycle();
        inflate(context, layoutId, this);
        this.progressBar = this.findViewById(android.R.id.progress);
        this.messageView = (TextView)this.findViewById(android.R.id.message);
        // The footer starts idle, with both views invisible.
        this.showIdle();
    }

    @Override
    public void attach(PageLoader loader) {
        this.pageLoader = loader;
    }

    @Override
    public void showIdle() {
        this.progressBar.setVisibility(INVISIBLE);
        this.messageView.setVisibility(INVISIBLE);
    }

    @Override
    public void showLoading() {
        // Like idle, shows nothing; only showLoadMore makes the progress view visible.
        this.progressBar.setVisibility(INVISIBLE);
        this.messageView.setVisibility(INVISIBLE);
    }

    @Override
    public void showLoadMore() {
        this.messageView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        this.progressBar.setVisibility(INVISIBLE);
        // Restores the attribute message, replacing any text showError set; a null or empty
        // message keeps the text view hidden.
        this.messageView.setText(message);
        if (!TextUtils.isEmpty(message)) {
            this.messageView.setVisibility(VISIBLE);
        } else {
            this.messageView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showError() {
        this.progressBar.setVisibility(View.INVISIBLE);
        this.messageView.setVisibility(View.VISIBLE);
        // showContent later writes the configured message back over this prompt.
        this.messageView.setText("点击查看更多");
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Collapse to zero height when gone, or when nothing is shown and the footer need not stay visible.
        boolean collapse = this.getVisibility() == 8 || !this.keepVisible && this.progressBar.getVisibility() != 0 && this.messageView.getVisibility() != 0;
        // Only the height is forced to exactly zero; the width is still measured from the parent's
        // spec.
        super.onMeasure(widthMeasureSpec, collapse ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
