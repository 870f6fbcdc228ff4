/*
 * Wraps an inflated layout that holds a progress spinner and an error area, looks both up once
 * inflation finishes, and on showLoading turns the spinner on and the error area off.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.media.ugckit.R;

/**
 * 加载中与错误状态显示的控件
 */
public class LoadingErrorView extends RelativeLayout{

    private ProgressBar progressBar = null;
    private View errorLayout = null;
    private TextView errorText = null;

    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups only find the child views after they have been inflated from XML, so
        // showLoading must not run before onFinishInflate or the fields are still null.
        progressBar = (ProgressBar)findViewById(R.id.progress_loading);
        errorLayout = findViewById(R.id.error_layout);
        errorText = (TextView)findViewById(R.id.tv_error_text);
    }

    /**
     * 展示加载菊花
     */
    public void showLoading(){
        progressBar.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
    }
}
