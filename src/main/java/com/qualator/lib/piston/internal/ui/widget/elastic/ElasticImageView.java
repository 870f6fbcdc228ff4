/*
 * Preview image view that takes every touch itself. Each event goes to a pinch detector, which
 * sets the view scale within 1 to 4, and to a tap detector, which reports confirmed single taps. A
 * one-finger move at exactly 1x shifts the view vertically with the finger and reports the shift
 * as a share of the view height. On release, a drag past 0.3 of the height is handed to the
 * listener without moving the view back, while a shorter one snaps back first. reset puts scale
 * and shift back to rest.
 */
package com.qualator.lib.piston.internal.ui.widget.elastic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.qualator.lib.imagehunter.ImageHunter;

import java.io.File;

/**
 * Preview image: pinch to zoom (1x to 4x), tap to report a click, and at 1x drag down to dismiss:
 * the drag reports its progress, and a release past the threshold or within it is reported too.
 */
public class ElasticImageView extends AppCompatImageView {

    public interface OnElasticImageViewClickListener {
        void onElasticImageViewClick();
    }

    public interface OnDragListener {
        void onDrag(float progress);

        void onTapUpWithinThreshold();

        void onTapUpBeyondThreshold();
    }

    /**
     * A fraction of the view height: a view 1000 pixels tall needs more than 300 pixels of drag.
     */
    private static final float DISMISS_THRESHOLD = 0.3f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnElasticImageViewClickListener clickListener;
    private OnDragListener dragListener;
    /**
     * Kept alongside the view's scaleX and scaleY so that onTouchEvent can test for 1x.
     */
    private float scale = 1f;
    /**
     * Raw screen y, so moving the view does not shift the reference point under the finger.
     */
    private float downY;
    private boolean dragging;

    public ElasticImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies onto the current scale, since getScaleFactor is relative to the
                // previous event.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onElasticImageViewClick();
                }
                return true;
            }
        });
    }

    public void setOnElasticImageViewClickListener(OnElasticImageViewClickListener listener) {
        clickListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setScale(float scale) {
        // Clamp: 0.5 becomes 1 and 6 becomes 4.
        this.scale = Math.max(1f, Math.min(4f, scale));
        setScaleX(this.scale);
        setScaleY(this.scale);
    }

    public void reset() {
        setScale(1f);
        // Also undoes any shift left by a drag released past the threshold.
        setTranslationY(0);
    }

    public void setImagePath(String path) {
        ImageHunter.with(getContext()).load(new File(path)).into(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Progress before this event's move. On release it reflects the last move.
        float progress = Math.min(1f, Math.abs(getTranslationY()) / Math.max(1, getHeight()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Zoomed images and multi-finger gestures never drag, and without a drag listener
                // nothing moves.
                if (scale == 1f && event.getPointerCount() == 1 && dragListener != null) {
                    dragging = true;
                    // The translation is the full distance from the down point, so the view
                    // follows the finger up or down.
                    setTranslationY(event.getRawY() - downY);
                    // Recomputed after the move. abs makes an upward drag count too, capped at 1.
                    progress = Math.min(1f, Math.abs(getTranslationY()) / Math.max(1, getHeight()));
                    dragListener.onDrag(progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release that follows a drag is reported; taps and pinch releases fall
                // through.
                if (dragging) {
                    dragging = false;
                    // Example: height 1000 and shift 350 give 0.35, which is beyond the threshold.
                    // A shift of 200 gives 0.2, and the view snaps back before the listener hears.
                    if (progress > DISMISS_THRESHOLD) {
                        dragListener.onTapUpBeyondThreshold();
                    } else {
                        setTranslationY(0);
                        dragListener.onTapUpWithinThreshold();
                    }
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
