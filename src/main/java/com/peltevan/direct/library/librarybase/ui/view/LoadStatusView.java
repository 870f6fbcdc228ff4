/*
 * Status panel that inflates a layout with an error section and a no-data section and keeps their
 * title, image and container views in fields. Clicks reach a RetryListener through onClick, which
 * calls it only while the clickable flag is set and a listener is registered. dismissDialog hides
 * the panel and drops any dialog it holds.
 */
package com.peltevan.direct.library.librarybase.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevan.direct.R;
import com.qualator.framework.annotation.Export;

@Export
public class LoadStatusView extends LinearLayout implements View.OnClickListener{

    private TextView errorTitleView;
    private ImageView errorTipImage;
    private TextView noDataTitleView;
    private ImageView noDataTipImage;

    private ViewGroup errorContainer;
    private ViewGroup noDataContainer;

    private boolean clickable = false;

    private CommonDialog dialog;

    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * context here and the inflater is ready before the constructor body inflates the layout.
     */
    private LayoutInflater inflater = LayoutInflater.from(getContext());

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater.inflate(R.layout.ui_comp_request_status_layout, this);
        errorTitleView = (TextView) findViewById(R.id.error_title_view);
        errorTipImage = (ImageView) findViewById(R.id.error_tip_img);
        noDataTitleView = (TextView) findViewById(R.id.noData_title_view);
        noDataTipImage = (ImageView) findViewById(R.id.noData_tip_img);
        errorContainer = (ViewGroup) findViewById(R.id.errorRootView);
        noDataContainer = (ViewGroup) findViewById(R.id.noDataRootView);
    }

    public LoadStatusView(Context context) {
        this(context, null);
    }

    @Export
    public interface RetryListener {
        void onRetry();
    }

    /**
     * With no dialog held this returns without hiding the view. Otherwise the panel goes GONE and
     * the dialog is dismissed and released, so a second call does nothing.
     */
    public void dismissDialog() {
        if (dialog == null) {
            return;
        }
        this.setVisibility(GONE);
        dialog.dismiss();
        dialog = null;
    }


    private RetryListener clickListener;

    public void setClickListener(RetryListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null && clickable){
            clickListener.onRetry();
        }
    }
}
