/*
 * Extends RecyclerView so it can overlay a loading view on its parent. showLoading inflates a
 * LoadingErrorView that fills the parent, and hideLoading removes it again.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView;

public class HorizontalPickerView extends RecyclerView {

    private LoadingErrorView loadingView = null;

    public HorizontalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showLoading() {
        // Does nothing when the parent is not a ViewGroup or an overlay already exists, so
        // repeated calls add at most one.
        if (getParent() instanceof ViewGroup && loadingView == null) {
            loadingView = (LoadingErrorView) LayoutInflater.from(getContext()).inflate(R.layout.loading_error_tip, null);
            ViewGroup parent = (ViewGroup) getParent();
            ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(loadingView, lpr);
            loadingView.showLoading();
            loadingView.setBackgroundResource(R.drawable.wdv_beauty_panel_bg);
        }
    }

    public void hideLoading() {
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            // Clearing the reference lets a later showLoading create a fresh overlay.
            loadingView = null;
        }
    }
}
