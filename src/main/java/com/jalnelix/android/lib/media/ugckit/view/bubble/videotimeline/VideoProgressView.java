/*
 * Shows video thumbnails in a horizontal RecyclerView. Each time it is measured, it publishes the
 * horizontal drag bounds that RangeSliderViewContainer exposes through its static leftLimit and
 * rightLimit.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.base.util.DensityUtil;
import com.jalnelix.android.lib.media.ugckit.R;

public class VideoProgressView extends FrameLayout {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private ThumbnailAdapter adapter;

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.wdv_layout_video_progress, this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_video_thumbnail);

        LinearLayoutManager thumbnailManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(thumbnailManager);
    }

    public int getThumbnailCount() {
        return adapter == null ? 0 : adapter.getThumbnailCount();
    }

    public float getThumbnailWidth() {
        // Read from the dimension resource on every call and returned in pixels.
        return context.getResources().getDimension(R.dimen.wdv_video_thumbnail_width);
    }

    /**
     * Reused on every measure pass to receive the window coordinates, so no array is allocated per
     * pass.
     */
    int[] location = new int[2];

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An inset of 40 dp, converted to pixels, is kept clear at each end.
        int padding = DensityUtil.dip2px(getContext(), (2 * 10 + 20));
        getLocationInWindow(location);
        // The bounds are the view's window x plus the inset and its right edge minus the inset. At
        // x 0, width 1080 and a 120-pixel inset they become 120 and 960.
        RangeSliderViewContainer.leftLimit = location[0] + padding;
        RangeSliderViewContainer.rightLimit = location[0] + getMeasuredWidth() - padding;
    }
}
