/*
 * Horizontal, scrollable tab row whose tabs are built from a TabAdapter and held in a
 * TabSlidingStrip. Styled attributes set text size and colors, padding, margins, minimum width,
 * background and a width mode (wrap content or equal widths). Selecting a tab records the
 * position, scrolls the strip's indicator and the row, updates the selected states, and notifies
 * change listeners. populateTabs rebuilds every tab and reselects a valid position. onMeasure
 * forces a minimum height and stretches the strip to the row's width when needed.
 */
package com.fenvolin.lib.design.widget.tab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.DisplayUtils;

import java.util.ArrayList;

public class TabSlidingLayout extends HorizontalScrollView {
    // tab按内容宽度排列
    private static final int WIDTH_MODE_WRAP_CONTENT = 0;
    // 所有tab宽度相等
    private static final int WIDTH_MODE_SAME_SIZE = 1;

    /**
     * Fallback height, used by onMeasure when no positive minimum height is set.
     */
    private final float defaultMinHeight;
    ValueAnimator scrollAnimator;
    /**
     * -1 means no tab is selected; populateTabs also resets it to -1 so the rebuild's reselect
     * isn't taken as a reselection.
     */
    private int selectedPosition = -1;
    private TabSlidingStrip strip;
    private TabAdapter adapter;
    /**
     * When set, selectTabInternal never runs its own scroll animation, and populateTabs can take
     * its current item as the initial tab.
     */
    private ViewPager viewPager;
    private boolean animateScroll;
    private int tabWidthMode;
    private int tabTextSize;
    private int tabMinWidth;
    private int tabPaddingLeft;
    private int tabPaddingRight;
    private int tabMarginLeft;
    private int tabMarginRight;
    private Drawable tabBackground;
    private TabViewCreator tabViewCreator;
    private ColorStateList tabTextColors;
    private AdapterDataObserver observer = new AdapterDataObserver();

    /**
     * Fraction past the current tab last seen by calculateScrollX, only in wrap mode. It gives the
     * start value of the next scroll animation.
     */
    private float positionOffset;
    private int lastSelected;
    private final ArrayList<TabChangeListener> changeListeners = new ArrayList<>();
    private final ArrayList<TabClickListener> clickListeners = new ArrayList<>();
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The index is the view's position in the strip and must also be below the adapter
            // count.
            final int index = strip.indexOfChild(v);
            if (index > -1 && index < adapter.getCount()) {
                selectTab(index);
                dispatchTabClick(v, index);
            }
        }
    };

    public TabSlidingLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSlidingLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setHorizontalScrollBarEnabled(false);
        this.setFillViewport(true);
        TypedArray a = context.obtainStyledAttributes(attrs, DesignResources.Styleable.TabSlidingLayout, 0,
                DesignResources.StyleRes.TabSlidingLayoutStyle);
        // tab的文字大小
        tabTextSize = a.getDimensionPixelSize(DesignResources.Styleable.TabSlidingLayout_tabTextSize,
                DisplayUtils.dpToPx(context, 16.0F));
        //  文字颜色
        if (a.hasValue(DesignResources.Styleable.TabSlidingLayout_tabTextColor)) {
            tabTextColors = a.getColorStateList(DesignResources.Styleable.TabSlidingLayout_tabTextColor);
        }
        if (a.hasValue(DesignResources.Styleable.TabSlidingLayout_tabSelectedTextColor)) {
            int selected = a.getColor(DesignResources.Styleable.TabSlidingLayout_tabSelectedTextColor, 0);
            // The selected color pairs with the default color of tabTextColor, so this attribute
            // relies on tabTextColor also being given.
            tabTextColors = createTabTextColors(tabTextColors.getDefaultColor(), selected);
        }
        // tab最小宽度
        tabMinWidth = a.getDimensionPixelOffset(DesignResources.Styleable.TabSlidingLayout_tabMinWidth, 0);
        // 内容的左边padding
        tabPaddingLeft = a.getDimensionPixelOffset(DesignResources.Styleable.TabSlidingLayout_tabPaddingLeft,
                DisplayUtils.dpToPx(context, 12.0F));
        //  内容的右边padding
        tabPaddingRight = a.getDimensionPixelOffset(DesignResources.Styleable.TabSlidingLayout_tabPaddingRight,
                DisplayUtils.dpToPx(context, 12.0F));
        //  左边margin
        tabMarginLeft = a.getDimensionPixelOffset(DesignResources.Styleable.TabSlidingLayout_tabMarginLeft, 0);
        //  右边margin
        tabMarginRight = a.getDimensionPixelOffset(DesignResources.Styleable.TabSlidingLayout_tabMarginRight, 0);
        //  tab宽度模式
        tabWidthMode = a.getInt(DesignResources.Styleable.TabSlidingLayout_tabMode, WIDTH_MODE_WRAP_CONTENT);
        // 背景
        tabBackground = a.getDrawable(DesignResources.Styleable.TabSlidingLayout_tabBackground);
        //  滑动是否带动画
        animateScroll = a.getBoolean(DesignResources.Styleable.TabSlidingLayout_animateScroll, true);

        a.recycle();
        strip = new TabSlidingStrip(context, attrs);
        addView(strip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        defaultMinHeight = context.getResources().getDimension(DesignResources.Dimen.tabDefaultHeight);
    }

    /**
     * Equal-width mode uses width 0 with weight 1 so the strip's LinearLayout divides space
     * evenly. Wrap mode sizes each tab to its content.
     */
    private void applyTabWidth(LinearLayout.LayoutParams lp) {
        if (tabWidthMode == WIDTH_MODE_SAME_SIZE) {
            // 所有tab宽度相等
            lp.width = 0;
            lp.weight = 1;
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
        }
    }

    public boolean isAnimateScroll() {
        return animateScroll;
    }

    public void selectTab(int position) {
        selectTab(position, true);
    }

    private void selectTab(int position, boolean smoothScroll) {
        selectTabAnimated(position, smoothScroll, true);
    }

    private void selectTabAnimated(final int position, boolean smoothScroll, boolean dispatch) {
        selectTabInternal(position, smoothScroll, true, dispatch);
    }

    /**
     * smoothScroll chooses whether to move the indicator and update tab states; scroll allows the
     * animated path; dispatch chooses whether listeners hear of it. Out-of-range positions are
     * ignored, and picking the current tab only fires a reselect.
     */
    private void selectTabInternal(final int position, final boolean smoothScroll, boolean scroll, boolean dispatch) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        this.lastSelected = this.selectedPosition;
        final View selectedChild = strip.getChildAt(position);

        if (position == this.lastSelected) {
            if (dispatch) dispatchTabReselect(selectedChild, position);
            return;
        }
        this.selectedPosition = position;

        if (smoothScroll) {
            if (scrollAnimator != null && scrollAnimator.isRunning()) {
                scrollAnimator.cancel();
            }
            // Animates only when scroll is allowed, animateScroll is on and no ViewPager is
            // attached.
            if (scroll && isAnimateScroll() && this.viewPager == null) {
                scrollAnimator = new ValueAnimator();
                scrollAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                scrollAnimator.setDuration(300);
                // Goes from the old position plus its fractional offset to the new one. From 1 to
                // 3, an animated value of 2.4 becomes onPageScrolled(2, 0.4).
                scrollAnimator.setFloatValues(this.lastSelected + this.positionOffset, this.selectedPosition);
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animator) {
                        float value = (Float) animator.getAnimatedValue();
                        int offset = (int) value;
                        onPageScrolled(offset, value - offset, false);
                    }
                });
                scrollAnimator.start();
            } else {
                // Reached when scroll is false, animation is off or a pager is attached. With a
                // pager and animation on, nothing scrolls here.
                if (this.viewPager == null || !animateScroll) {
                    onPageScrolled(position, 0.0f, false);
                }
            }
            updateTabStates(position);
        }
        if (dispatch) {
            dispatchTabSelect(selectedChild, position);
            // The previous tab is told after the new one. A previous value of -1 is dropped by the
            // range check in dispatchTabUnselect.
            dispatchTabUnselect(strip.getChildAt(this.lastSelected), this.lastSelected);
        }
    }

    /**
     * A position at or past the count leaves every state as it is. A position of -1 passes the
     * check and clears selection from all tabs.
     */
    private void updateTabStates(int position) {
        int count = strip.getChildCount();
        if (position < count) {
            for (int i = 0; i < count; i++) {
                View child = strip.getChildAt(i);
                child.setSelected(i == position);
            }
        }
    }

    private void onPageScrolled(int position, float positionOffset, boolean updateSelectedText) {
        // The tab nearest the scroll point must exist. For example, position 2 with offset 0.6
        // rounds to 3, so tab 3 must be present.
        int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition >= 0 && roundedPosition < strip.getChildCount()) {
            strip.updateIndicator(position, positionOffset);
            int scrollX = calculateScrollX(position, positionOffset);
            scrollTo(scrollX, 0);
            if (updateSelectedText) {
                updateTabStates(roundedPosition);
            }
        }
    }

    /**
     * Centers the current tab in the row and moves toward the next tab by the offset. With left
     * 300, width 100 and row width 400, the base is 300+50-200=150. A next width of 120 at offset
     * 0.5 adds 55, giving 205 in left-to-right layout. Equal-width mode always returns 0.
     */
    private int calculateScrollX(int position, float positionOffset) {
        if (this.tabWidthMode != WIDTH_MODE_WRAP_CONTENT) {
            return 0;
        }
        this.positionOffset = positionOffset;
        View selectedChild = strip.getChildAt(position);
        View nextChild = position + 1 < strip.getChildCount() ? strip.getChildAt(position + 1) : null;
        int selectedWidth = selectedChild != null ? selectedChild.getWidth() : 0;
        int nextWidth = nextChild != null ? nextChild.getWidth() : 0;
        int scrollBase = selectedChild.getLeft() + selectedWidth / 2 - getWidth() / 2;
        int scrollOffset = (int) ((selectedWidth + nextWidth) * 0.5f * positionOffset);
        return ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR ? (scrollBase + scrollOffset) : (scrollBase - scrollOffset);
    }

    /**
     * Keeps the previous selection if it is still in range. Otherwise it uses the pager's current
     * item if valid, or 0, and resets the strip.
     */
    private void populateTabs() {
        strip.removeAllViews();
        if (adapter == null) {
            return;
        }
        int lastSelect = this.selectedPosition;
        this.selectedPosition = -1;

        int selectedPosition = 0;
        if (lastSelect < adapter.getCount() && lastSelect >= 0) {
            selectedPosition = lastSelect;
        } else {
            if (this.viewPager != null && this.viewPager.getCurrentItem() < adapter.getCount()) {
                selectedPosition = this.viewPager.getCurrentItem();
            }
            strip.reset();
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            if (tabViewCreator != null) {
                tabView = tabViewCreator.createTabView(layoutInflater, strip, i);
            } else {
                tabView = createDefaultTabView(layoutInflater, strip, i);
            }
            if (tabView == null) {
                throw new IllegalStateException("tabView is null.");
            }

            // A view from the creator must carry LinearLayout.LayoutParams or none, or the cast
            // throws. Without any, it gets MATCH_PARENT params before applyTabWidth overwrites
            // width and weight.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            tabView.setLayoutParams(lp);
            applyTabWidth((LinearLayout.LayoutParams) tabView.getLayoutParams());
            if (tabClickListener != null) {
                tabView.setOnClickListener(tabClickListener);
            }
            if (tabMinWidth > 0) {
                tabView.setMinimumWidth(tabMinWidth);
            }
            if (tabBackground != null) {
                // Each tab gets its own drawable from the constant state, so one tab's pressed or
                // selected state does not show on the others. Without a constant state the tab
                // keeps its background.
                Drawable.ConstantState state = tabBackground.getConstantState();
                if (state != null) {
                    Drawable tabSelector = tabBackground.getConstantState().newDrawable();
                    ViewCompat.setBackground(tabView, tabSelector);
                }
            }
            // A padding or margin of 0 on the tab is replaced by the configured value; a non-zero
            // value set by the tab's own layout wins.
            int paddingLeft = tabView.getPaddingLeft() == 0 ? tabPaddingLeft : tabView.getPaddingLeft();
            int paddingRight = tabView.getPaddingRight() == 0 ? tabPaddingRight : tabView.getPaddingRight();
            tabView.setPadding(paddingLeft, tabView.getPaddingTop(), paddingRight, tabView.getPaddingBottom());
            if (lp.leftMargin == 0) lp.leftMargin = tabMarginLeft;
            if (lp.rightMargin == 0) lp.rightMargin = tabMarginRight;
            strip.addView(tabView);
        }
        // scroll is false, so the rebuild never animates. Listeners hear of it only when the
        // chosen index differs from the previous selection.
        selectTabInternal(selectedPosition, true, false, selectedPosition != lastSelect);
    }

    /**
     * The selected spec comes first because a ColorStateList returns the first matching entry, and
     * the empty set matches every state.
     */
    private static ColorStateList createTabTextColors(int defaultColor, int selectedColor) {
        return new ColorStateList(new int[][]{SELECTED_STATE_SET, EMPTY_STATE_SET},
                new int[]{selectedColor, defaultColor});
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            updateTabStates(selectedPosition);
        }
    }

    /**
     * The minimum height plus vertical padding becomes an exact height. For example, 48 px with
     * padding 4+4 gives 56. AT_MOST 40 yields exactly 40, UNSPECIFIED yields 56, and EXACTLY specs
     * are left unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minHeight = ViewCompat.getMinimumHeight(this);
        if (minHeight <= 0) minHeight = (int) defaultMinHeight;
        minHeight += getPaddingTop() + getPaddingBottom();
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                int specSize = MeasureSpec.getSize(heightMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(minHeight, specSize), MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY);
                break;
            default:
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Wrap mode remeasures only a strip narrower than the row. Equal-width mode remeasures
            // any width mismatch, and any other mode never remeasures.
            boolean remeasure = tabWidthMode == WIDTH_MODE_WRAP_CONTENT
                    ? child.getMeasuredWidth() < getMeasuredWidth()
                    : tabWidthMode == WIDTH_MODE_SAME_SIZE
                    ? child.getMeasuredWidth() != getMeasuredWidth() : false;
            if (remeasure) {
                // Remeasure the strip so it fills the measured width.
                int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                        child.getLayoutParams().height);
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), childHeightMeasureSpec);
            }
        }
    }

    private void dispatchTabSelect(View tabView, int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        // Walks listeners by index from last to first, so the most recently added listener is
        // notified first.
        for (int i = changeListeners.size() - 1; i >= 0; i--) {
            changeListeners.get(i).onTabSelected(tabView, position);
        }
    }

    private void dispatchTabUnselect(View tabView, int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        for (int i = changeListeners.size() - 1; i >= 0; i--) {
            changeListeners.get(i).onTabUnselected(tabView, position);
        }
    }

    private void dispatchTabReselect(View tabView, int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        for (int i = changeListeners.size() - 1; i >= 0; i--) {
            changeListeners.get(i).onTabReselected(tabView, position);
        }
    }

    private void dispatchTabClick(View tabView, int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        for (int i = clickListeners.size() - 1; i >= 0; i--) {
            clickListeners.get(i).onTabClick(tabView, position);
        }
    }

    /**
     * The tabItem layout must contain a TextView with id android.R.id.text1. The title comes from
     * the adapter, and the size is applied in pixels.
     */
    public View createDefaultTabView(LayoutInflater layoutInflater, ViewGroup root, int position) {
        View view = layoutInflater.inflate(DesignResources.Layout.tabItem, root, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setGravity(Gravity.CENTER);
        text.setText(adapter.getPageTitle(position));
        text.setTextColor(tabTextColors);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        return view;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Rebuilds every tab on each change or invalidation notice.
     */
    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onInvalidated() {
            populateTabs();
        }
    }

    public static abstract class TabAdapter {
        public abstract int getCount();

        public abstract CharSequence getPageTitle(int position);
    }

    public interface TabChangeListener {
        void onTabSelected(View tabView, int position);

        void onTabUnselected(View tabView, int position);

        void onTabReselected(View tabView, int position);
    }

    public interface TabClickListener {
        void onTabClick(View tabView, int position);
    }

    /**
     * Must return a non-null view; populateTabs throws IllegalStateException on null.
     */
    public interface TabViewCreator {
        View createTabView(LayoutInflater inflater, ViewGroup parent, int position);
    }
}
