/*
 * Inflates a layout holding a horizontal thumbnail RecyclerView. On every measure pass it writes
 * the view's window-space drag bounds into the static fields RangeSliderViewContainer.leftLimit
 * and rightLimit. Because those fields are static, the most recently measured instance sets the
 * limits for every slider.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.base.util.DensityUtil;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.RangeSliderViewContainer;

public class VideoProgressView extends FrameLayout {
    private Context context;
    private View inflatedView;
    private RecyclerView thumbnailList;
    /**
     * This buffer is reused on every measure pass rather than allocated each time.
     */
    int[] location=new int[2];

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflatedView = LayoutInflater.from(context).inflate(R.layout.wdv_layout_video_progress, this);
        thumbnailList= inflatedView.findViewById(R.id.rv_video_thumbnail);
        thumbnailList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,false));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

         // There is a 40dp inset on each side, e.g. at density 3 a view at x = 0 and 1080px wide
         // gives limits of 120 and 960.
         int innerHorzontalPadding=DensityUtil.dip2px(getContext(),40f);

        // The position is read during measure, so the limits are updated only when a new measure
        // pass runs.
        getLocationInWindow(location);
        RangeSliderViewContainer.leftLimit = location[0]+innerHorzontalPadding;
        RangeSliderViewContainer.rightLimit = location[0]+getMeasuredWidth()-innerHorzontalPadding;
    }
}
