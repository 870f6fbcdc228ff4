package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

/**
 * Maps the timeline's width to its duration.
 */
public interface TimeConverter {
    long getTotalDuration();

    long convertToDuration(float widthRatio);

    int calculateSliderPosition(SliderViewContainer slider);
}
