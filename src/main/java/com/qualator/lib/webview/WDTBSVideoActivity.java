/*
 * Strips one image from the video player's view tree as it is built. A hierarchy listener on the
 * content frame scans each newly added subtree depth-first for LinearLayouts. For each one it
 * checks whether the last child is an ImageView holding a non-square bitmap, and removes that
 * image from its parent. Views already in the content frame when the listener is set are never
 * scanned. Only views added afterwards trigger a search.
 */
package com.qualator.lib.webview;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.VideoActivity;

public class WDTBSVideoActivity extends VideoActivity {

    private FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hackTbsVideoTopBar();
    }

    private void hackTbsVideoTopBar() {
        rootLayout = (FrameLayout) findViewById(android.R.id.content);
        // The listener is installed after super.onCreate, so it only sees children added from this
        // point on. Any exception thrown while walking the tree is printed and swallowed, so the
        // video page still opens.
        rootLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ViewGroup) {
                    try {
                        searchTargetLayout((ViewGroup) child);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
    }

    /**
     * The walk never descends into a LinearLayout; that layout's own last child is the only one
     * tested. Returning after a removal stops the scan at this level only. Enclosing recursive
     * calls keep walking their remaining siblings.
     */
    private void searchTargetLayout(ViewGroup parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof LinearLayout) {
                if (handleTargetView((LinearLayout) view)) return;
            } else if (view instanceof ViewGroup) {
                searchTargetLayout((ViewGroup) view);
            }
        }
    }

    private boolean handleTargetView(LinearLayout toolbar) {
        boolean result = false;
        // For an empty layout the index is -1, and ViewGroup.getChildAt returns null for an
        // out-of-range index. The instanceof test then fails and the method returns false.
        View last = toolbar.getChildAt(toolbar.getChildCount() - 1);
        if (last instanceof ImageView) {
            ImageView imageView = (ImageView) last;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && (drawable instanceof BitmapDrawable)) {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Only an image whose intrinsic width and height differ is removed. For example, a
                // 48x48 bitmap stays and a 96x48 bitmap is removed.
                if (width != height) {
                    ViewParent parent = imageView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(imageView);
                        result = true;
                    }
                }
            }
        }

        return result;
    }
}
