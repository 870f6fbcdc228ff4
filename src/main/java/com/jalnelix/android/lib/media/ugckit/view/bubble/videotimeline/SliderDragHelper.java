package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.view.MotionEvent;
import android.view.View;

/**
 * Makes a view a drag handle: each move is reported as a fraction of the width of the view's
 * parent and in pixels, and the end of the drag once.
 */
public class SliderDragHelper implements View.OnTouchListener {

    public interface DragListener {
        void onDrag(float dragRatio, int pxOffsetX);

        void onDragFinished();
    }

    private DragListener dragListener;
    private float lastX;

    public SliderDragHelper(View handle) {
        handle.setOnTouchListener(this);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                lastX = event.getRawX();
                int width = ((View) v.getParent()).getWidth();
                if (dragListener != null && width > 0) {
                    dragListener.onDrag(dx / width, (int) dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragListener != null) {
                    dragListener.onDragFinished();
                }
                return true;
            default:
                return false;
        }
    }
}
