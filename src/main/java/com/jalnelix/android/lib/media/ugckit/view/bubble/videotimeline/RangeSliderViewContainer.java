/*
 * Inflates the range slider layout into this LinearLayout, finds its start, end and middle views
 * and four edge views, and wraps the start and end views in SliderDragHelper instances. The static
 * leftLimit and rightLimit are shared by every instance and are written by VideoProgressView each
 * time it is measured.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.media.ugckit.R;

public class RangeSliderViewContainer extends LinearLayout {
    private final String tag = "RangeSliderView";

    private View                rootView;
    private View                startView;
    private View                endView;
    private View                middleView;
    private SliderDragHelper    startHandle;
    private SliderDragHelper    endHandle;
    private View                topView;
    private View                bottomView;
    private View                leftView;
    private View                rightView;
    private int                 minSpan     = 10;
    /**
     * Horizontal window-coordinate bounds shared by all instances. They stay -1 until a
     * VideoProgressView has been measured and are overwritten on each of its measure passes.
     */
    public static float                 leftLimit   = -1;
    public static float                 rightLimit  = -1;

    private long                lastTimestamp = 0;

    public RangeSliderViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RangeSliderViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as parent attaches the layout's children to this container, so every
        // lookup below searches inside it.
        rootView = LayoutInflater.from(context).inflate(R.layout.wdv_layout_range_slider,this);
        startView = rootView.findViewById(R.id.iv_start_view);
        endView = rootView.findViewById(R.id.iv_end_view);
        middleView = rootView.findViewById(R.id.middle_view);
        topView = findViewById(R.id.video_process_slider_top);
        bottomView = findViewById(R.id.video_process_slider_bottom);
        leftView = findViewById(R.id.video_process_slider_left);
        rightView = findViewById(R.id.video_process_slider_right);
        startHandle = new SliderDragHelper(startView);
        endHandle = new SliderDragHelper(endView);

    }
}
