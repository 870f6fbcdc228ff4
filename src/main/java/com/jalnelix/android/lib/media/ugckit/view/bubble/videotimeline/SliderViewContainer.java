/*
 * Hosts one draggable slider view and keeps a time offset that drags move within the converter's
 * total duration. SliderDragHelper reports drag ratios, the converter turns them into durations,
 * and the offset is clamped and accumulated. The slider's left margin is then recomputed through
 * the converter, and the listener hears the offset only when a drag ends.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.media.ugckit.R;

public class SliderViewContainer extends LinearLayout {

    private View rootView;
    private View sliderView;
    private TimeConverter converter;
    private SliderDragHelper dragHelper;
    private long offset;
    private OnOffsetChangedListener listener;

    public SliderViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SliderViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.wdv_layout_repeat_slider,this);
        sliderView = rootView.findViewById(R.id.iv_slider);
        dragHelper = new SliderDragHelper(sliderView);
        setupDragListener();
    }

    private void setupDragListener(){
        dragHelper.setDragListener(new SliderDragHelper.DragListener() {
            @Override
            public void onDrag(float dragRatio, int pxOffsetX) {
                if (converter == null) return;
                long timeOffset = converter.convertToDuration(dragRatio);
                // keep the offset within [0, total duration]
                if (timeOffset > 0) {
                    // A forward step is clamped so the offset stops at the total. With total
                    // 10000, offset 8000 and step 3000, 10000-8000-3000 is below 0, so the step
                    // becomes 2000 and the offset lands on 10000.
                    if (converter.getTotalDuration() - offset - timeOffset < 0) {
                        timeOffset = converter.getTotalDuration() - offset;
                    }
                } else if (timeOffset < 0) {
                    // A backward step is clamped at zero: offset 500 with step -800 becomes step
                    // -500, leaving offset 0.
                    if (offset + timeOffset < 0) {
                        timeOffset = -offset;
                    }
                }
                // A step clamped to zero at either end skips the layout update.
                if (timeOffset == 0) return;
                offset += timeOffset;
                updateSliderPosition();
            }

            @Override
            public void onDragFinished() {
                // The offset is reported once per drag, not on every move; a missing listener is
                // allowed.
                if(listener != null) {
                    listener.onOffsetChanged(offset);
                }
            }
        });
    }

    public void updateSliderPosition() {
        // Does nothing until a converter is present. The position is applied as a left margin, so
        // the slider's layout params must be margin params.
        if(converter != null) {
            ViewGroup.MarginLayoutParams startLp = (ViewGroup.MarginLayoutParams)sliderView.getLayoutParams();
            startLp.leftMargin = converter.calculateSliderPosition(this);
            sliderView.setLayoutParams(startLp);
        }
    }

    public long getOffset() {
        return offset;
    }

    public interface OnOffsetChangedListener{
        void onOffsetChanged(long offset);
    }


}
