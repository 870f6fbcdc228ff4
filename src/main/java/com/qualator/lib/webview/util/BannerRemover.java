/*
 * Hides banner-style images in an activity by watching the activity's content frame. Whenever a
 * view group is added to that frame, the new subtree is searched for LinearLayouts whose last
 * child is an ImageView showing a non-square bitmap, and that image view is removed from its
 * parent. The scan runs once, when the group is added, so views attached deeper inside the subtree
 * later are not examined.
 */
package com.qualator.lib.webview.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BannerRemover {

    /**
     * 内容布局添加子View时，移除其中LinearLayout末尾的非正方形图片
     */
    public static void installBannerRemover(Context context) {
        // Nothing is installed when no activity can be resolved from the context. Setting the
        // listener replaces any hierarchy listener already on the content frame.
        Activity topActivity = DeviceUtils.getActivity(context);
        if (topActivity == null) return;
        FrameLayout containerLayout = (FrameLayout) topActivity.findViewById(android.R.id.content);
        containerLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ViewGroup) {
                    // Exceptions from the scan are printed and swallowed, so a failure here does
                    // not propagate out of the view add.
                    try {
                        removeBannersIn((ViewGroup) child);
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
     * Depth-first walk: a LinearLayout child is checked but not descended into, and any other view
     * group is recursed into. The loop at this level stops after the first LinearLayout that loses
     * an image, while the siblings of a recursed group are still visited.
     */
    private static void removeBannersIn(ViewGroup parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof LinearLayout) {
                if (removeBannerFrom((LinearLayout) child)) {
                    break;
                }
            } else if (child instanceof ViewGroup) {
                removeBannersIn((ViewGroup) child);
            }
        }
    }

    private static boolean removeBannerFrom(LinearLayout parent) {
        int count = parent.getChildCount();
        if (count == 0) {
            return false;
        }
        View lastChild = parent.getChildAt(count - 1);
        if (lastChild instanceof ImageView) {
            Drawable drawable = ((ImageView)lastChild).getDrawable();
            if (drawable == null) return false;
            if (!(drawable instanceof BitmapDrawable)) return false;
            // Example: a 720 by 180 bitmap has unequal sides and is removed, while a 100 by 100
            // icon is kept. Only the last child is considered, and only BitmapDrawables qualify.
            if (drawable.getIntrinsicWidth() != drawable.getIntrinsicHeight()) { // 长边形图片
                ViewParent superParent = lastChild.getParent();
                if (superParent instanceof ViewGroup) {
                    ((ViewGroup) superParent).removeView(lastChild);
                    return true;
                }
            }
        }
        return false;
    }

}
