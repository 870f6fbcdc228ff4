/*
 * Enlarges the touchable area of child views by installing one shared TouchDelegate on their
 * parent ViewGroup. expandTouchArea either creates an ExpandedTouchDelegate or adds another view
 * and its margins to the one already installed, so several children of one parent can be expanded
 * together. The parent hands each touch event to onTouchEvent, which runs dispatchTouch for every
 * registered area. dispatchTouch grows the child's frame by its margins and maps it through the
 * child's matrix. When the gesture belongs to that area, it re-dispatches a copy of the event to
 * the child with the location rewritten.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TouchAreaUtils {
    /**
     * 按给定的边距扩大 view 在父布局中的可点击区域
     */
    public static void expandTouchArea(final View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }

        // A parent holds only one TouchDelegate, so the view must sit directly in a ViewGroup;
        // otherwise only an error is logged.
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // The four values are outward margins in pixels for each side of the view's frame, not
            // coordinates.
            Rect bounds = new Rect(left, top, right, bottom);

            // An existing delegate of any other type is replaced. An existing
            // ExpandedTouchDelegate gains one more entry, so calling this twice for the same view
            // adds a second entry.
            if (parent.getTouchDelegate() instanceof ExpandedTouchDelegate) {
                // the touchDelegate has been already set.
                ((ExpandedTouchDelegate) parent.getTouchDelegate()).addTouchArea(view, bounds);
            } else {
                parent.setTouchDelegate(new ExpandedTouchDelegate(view, bounds));
            }
        } else {
            Log.e("ViewUtils", "the parent must instance of ViewGroup");
        }
    }

    /**
     * Keeps a list of child areas, while the base class is given an empty rectangle; the
     * overridden onTouchEvent does all the work.
     */
    static class ExpandedTouchDelegate extends TouchDelegate {

        private class TouchArea {
            View view;
            Rect bounds;
            boolean pressed;
        }

        private List<TouchArea> touchAreas = new ArrayList<>();
        /**
         * Scratch rectangles are reused on every event and hold only the latest dispatchTouch
         * result.
         */
        private Rect hitRect = new Rect();
        private Rect transformedRect = new Rect();
        private RectF tempRectF = new RectF();
        private int slop;

        public ExpandedTouchDelegate(final View view, Rect bounds) {
            super(new Rect(), view);
            TouchArea touchArea = new TouchArea();
            touchArea.view = view;
            touchArea.bounds = new Rect(bounds);
            touchAreas.add(touchArea);
        }

        public void addTouchArea(View view, Rect bounds) {
            TouchArea touchArea = new TouchArea();
            touchArea.view = view;
            touchArea.bounds = new Rect(bounds);
            touchAreas.add(touchArea);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = false;
            for (TouchArea area : touchAreas) {
                // Because the OR short-circuits, once one area reports the event handled, the
                // remaining areas are skipped for that event.
                handled = handled || dispatchTouch(area, event);
            }

            int action = event.getActionMasked();
            // Resetting every pressed flag here also covers areas the short-circuit skipped, so
            // the next gesture must start with a DOWN inside an area.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                for (TouchArea area : touchAreas) {
                    area.pressed = false;
                }
            }

            return handled;
        }

        private boolean dispatchTouch(TouchArea touchArea, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            View child = touchArea.view;
            boolean touchInside = true;
            boolean sendToDelegate = false;
            if (child.getVisibility() == View.GONE || child.getVisibility() == View.INVISIBLE || !child.isEnabled()) {
                return false;
            }

            // For example, a child at (100,100,140,140) with margins of 10 becomes (90,90,150,150)
            // before its matrix is applied.
            tempRectF.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            tempRectF.left -= touchArea.bounds.left;
            tempRectF.top -= touchArea.bounds.top;
            tempRectF.right += touchArea.bounds.right;
            tempRectF.bottom += touchArea.bounds.bottom;

            child.getMatrix().mapRect(tempRectF);
            tempRectF.round(transformedRect);

            hitRect.set(transformedRect);
            hitRect.inset(-slop, -slop);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a DOWN inside the expanded area claims the gesture; MOVE and UP are
                    // forwarded only while pressed stays true.
                    if (transformedRect.contains(x, y)) {
                        touchArea.pressed = true;
                        sendToDelegate = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    sendToDelegate = touchArea.pressed;
                    touchArea.pressed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    sendToDelegate = touchArea.pressed;
                    if (sendToDelegate && !hitRect.contains(x, y)) {
                        touchInside = false;
                    }
                    break;
            }
            boolean handled = false;
            if (sendToDelegate) {
                MotionEvent translatedEvent = MotionEvent.obtain(event);
                // The child tests coordinates in its own space, so an inside touch is moved to the
                // child's centre.
                if (touchInside) {
                    translatedEvent.setLocation(child.getWidth() / 2, child.getHeight() / 2);
                } else {
                    int childSlop = ViewConfiguration.get(child.getContext()).getScaledTouchSlop();
                    // An outside touch is placed up and left beyond twice the touch slop, for
                    // example (-17,-17) for a slop of 8, so the child sees the finger as having
                    // left it.
                    translatedEvent.setLocation(-childSlop * 2 - 1, -childSlop * 2 - 1);
                }
                handled = child.dispatchTouchEvent(translatedEvent);
                translatedEvent.recycle();
            }
            return handled;
        }
    }
}
