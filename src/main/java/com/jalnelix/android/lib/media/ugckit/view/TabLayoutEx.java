/*
 * Extends the material TabLayout to narrow and raise the selection indicator, and optionally to
 * override each tab view's left margin. adjustIndicator reads TabLayout's private
 * slidingTabIndicator field by reflection and registers an IndicatorAdjuster as a pre-draw
 * listener on it. Before every draw, the adjuster rewrites that layout's private left, right, top
 * and bottom fields so the bar is centred at the requested width and moved up. Reflection failures
 * are caught, and the indicator is then left as the superclass draws it.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TabLayoutEx extends TabLayout {
    /**
     * -1 means no override; a value of 0 or more is written as leftMargin in the addTab override below.
     */
    private int tabLeftMargin = -1;

    private HashMap<Integer, Pair<String, String>> textPairs = new HashMap<>();
    private HashMap<Integer, Pair<Integer, Integer>> paddingPairs = new HashMap<>();

    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults(attrs);
    }

    public TabLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private class IndicatorAdjuster implements ViewTreeObserver.OnPreDrawListener {
        private Field indicatorLeftField;
        private Field indicatorRightField;
        private Field indicatorTopField;
        private Field indicatorBottomField;

        private LinearLayout indicatorLayout = null;
        private int indicatorWidth;
        private int shiftedTop = Integer.MIN_VALUE;

        public void attach(LinearLayout indicatorLayout, int width) {
            try {
                this.indicatorLayout = indicatorLayout;
                this.indicatorWidth = width;

                Class<?> clazz = indicatorLayout.getClass();

                // Fields are looked up by declared name on the indicator layout's runtime class.
                // If one is missing, the exception is swallowed and that field and those after it
                // stay null, and onPreDraw's own catch stops at the first null field.
                indicatorLeftField = clazz.getDeclaredField("indicatorLeft");
                indicatorLeftField.setAccessible(true);

                indicatorRightField = clazz.getDeclaredField("indicatorRight");
                indicatorRightField.setAccessible(true);

                indicatorTopField = clazz.getDeclaredField("indicatorTop");
                indicatorTopField.setAccessible(true);

                indicatorBottomField = clazz.getDeclaredField("indicatorBottom");
                indicatorBottomField.setAccessible(true);
            } catch (Exception e) {
                /* ignore */
            }
        }

        @Override
        public boolean onPreDraw() {
            try {
                if (indicatorWidth > 0) {
                    int left = indicatorLeftField.getInt(indicatorLayout);
                    int right = indicatorRightField.getInt(indicatorLayout);
                    // For example, left 100, right 300 and width 63 give a margin of (300 - 100 -
                    // 63) / 2 = 68, so the bar becomes 168 to 232, which is 64 px wide after
                    // integer division.
                    int margin = (right - left - indicatorWidth) / 2;
                    left += margin;
                    right -= margin;

                    indicatorLeftField.setInt(indicatorLayout, left);
                    indicatorRightField.setInt(indicatorLayout, right);

                    int top = indicatorTopField.getInt(indicatorLayout);
                    if (top != shiftedTop) {
                        int bottom = indicatorBottomField.getInt(indicatorLayout);
                        // Top and bottom both move up by 29 pixels, so the bar keeps its height.
                        shiftedTop = top - 29;
                        indicatorTopField.setInt(indicatorLayout, top - 29);
                        indicatorBottomField.setInt(indicatorLayout, bottom - 29);
                    }
                }
            } catch (Exception e) {
                /* ignore */
            }

            return true;
        }
    }

    private IndicatorAdjuster indicatorAdjuster = new IndicatorAdjuster();

    private void initDefaults(AttributeSet attrs) {
        setTabRippleColor((ColorStateList) null);
        setTabIndicatorFullWidth(false);
        // Runs from the constructor, so every instance gets the indicator adjustment with a width
        // of 21 dp.
        adjustIndicator(21);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Runs after the superclass call. leftMargin is written only when the params exist and
        // tabLeftMargin is not negative.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
        if (lp != null && tabLeftMargin >= 0) {
            lp.leftMargin = tabLeftMargin;
        }
        tab.view.setLayoutParams(lp);
    }

    public void setTabLeftMargin(int tabLeftMargin) {
        this.tabLeftMargin = tabLeftMargin;
    }

    public void adjustIndicator(int distanceDp) {
        try {
            Field sliding = TabLayout.class.getDeclaredField("slidingTabIndicator");
            sliding.setAccessible(true);
            LinearLayout indicatorLayout = (LinearLayout) sliding.get(this);

            // Converts dp to pixels using the system display metrics; for example, 21 dp at
            // density 3.0 gives 63 px.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    distanceDp,
                    Resources.getSystem().getDisplayMetrics());

            //adjust the indicator
            indicatorLayout.getViewTreeObserver().removeOnPreDrawListener(indicatorAdjuster);
            // Removing the listener before adding it keeps the same adjuster from being registered
            // twice when adjustIndicator is called again.
            indicatorLayout.getViewTreeObserver().addOnPreDrawListener(indicatorAdjuster);
            // The width and fields are set right after registration. onPreDraw changes nothing
            // while indicatorWidth is 0 or less.
            indicatorAdjuster.attach(indicatorLayout, width);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
