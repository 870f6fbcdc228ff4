package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.graphics.Canvas;

/**
 * Draws beneath a bubble's text.
 */
public interface TextDecorator {
    void draw(Canvas canvas);
}
