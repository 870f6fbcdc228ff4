/*
 * Builds one clickable icon for each page of a ViewPager's adapter and keeps the icons' alpha in
 * step with the selected page, on taps and on swipes.
 */
package com.jalnelix.android.lib.wdaccount.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of page icons under a ViewPager; the icon of the current page is fully shown, the others
 * dimmed.
 */
public class ACPagerSlidingTabStrip extends LinearLayout {

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    public ACPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * The pager must already have an adapter, since its page count is read here; earlier tabs are
     * removed, so a new call rebuilds the row.
     */
    public void setViewPager(final ViewPager pager) {
        removeAllViews();
        int count = pager.getAdapter().getCount();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView tab = new ImageView(getContext());
            // Icons are set only when the adapter implements IconTabProvider; otherwise the tabs
            // stay empty image views.
            if (pager.getAdapter() instanceof IconTabProvider) {
                tab.setImageResource(((IconTabProvider) pager.getAdapter()).getPageIconResId(i));
            }
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            addView(tab);
        }
        // Highlights the current page at once, since the listener fires only on later changes.
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // With three tabs and position 1 the alphas become 0.3, 1 and 0.3.
            getChildAt(i).setAlpha(i == position ? 1f : 0.3f);
        }
    }
}
