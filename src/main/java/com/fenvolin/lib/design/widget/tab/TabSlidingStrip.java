/*
 * A LinearLayout that holds the tab views and paints a selection indicator bar, plus optional
 * vertical divider lines between tabs, all configured from styled attributes in the constructor.
 * The tab host calls updateIndicator with the selected child index and a 0..1 offset toward the
 * next child. That call stores the pair and schedules a redraw. At draw time the bar's horizontal
 * extent is interpolated between the selected child's edges and the next child's edges. When
 * drawInFront is false the painting runs in onDraw, before the children are drawn, so the tabs
 * cover it; otherwise it runs in drawChild after a child is drawn, so it lies on top.
 */
package com.fenvolin.lib.design.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.DisplayUtils;
import com.fenvolin.lib.design.utils.ViewLayoutUtils;

/**
 * TabItem 选中下划线与分割线
 */
class TabSlidingStrip extends LinearLayout {

    //指示器参数
    private final IndicatorParams indicatorParams = new IndicatorParams();
    /**
     * Reused by drawIndicator on every draw instead of allocating a new rect each frame.
     */
    private final RectF indicatorRect = new RectF();
    private final Paint indicatorPaint;

    /**
     * Filled once in the constructor; dividerPaint gets its stroke width there, so drawDividers
     * only has to set the colour.
     */
    private final DividerParams dividerParams = new DividerParams();
    private final Paint dividerPaint;

    //是否显示在子视图上面
    private final boolean drawInFront;

    /**
     * Used directly as a child index by both drawing paths, with no range check in this class.
     */
    private int selectedPosition;
    //当前选中位置与所选中位置前一个的切换过程百分率 [0,1]
    private float positionOffset;

    /**
     * Only the context goes to super, so LinearLayout never sees attrs; every attribute is read
     * here against the default TabSlidingStrip style.
     */
    public TabSlidingStrip(Context context, AttributeSet attrs) {
        super(context);
        //需要加上这样才会回调onDraw
        setWillNotDraw(false);
        //设置指示器参数信息
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                DesignResources.Styleable.TabSlidingStrip, 0, DesignResources.StyleRes.DefaultTabSlidingStrip);
        // getFraction with base 1 turns a value such as 50% into 0.5. The raw 2.0F default for
        // height is in pixels and is truncated by the int cast.
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //指示器颜色
        indicatorParams.color = typedArray.getColor(DesignResources.Styleable.TabSlidingStrip_indicatorColor, 0xff33b5e5);
        //指示器位置
        indicatorParams.gravity = typedArray.getInt(DesignResources.Styleable.TabSlidingStrip_indicatorGravity, 0);
        //指示器的高度，默认两个像素
        indicatorParams.height = (int) typedArray.getDimension(DesignResources.Styleable.TabSlidingStrip_indicatorHeight, 2.0F);
        //指示器与item的宽度比
        indicatorParams.widthFraction = typedArray.getFraction(
                DesignResources.Styleable.TabSlidingStrip_indicatorWidthFraction, 1, 1, 1.0F);

        //分割线是否显示
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dividers are off unless the style turns them on.
        dividerParams.showDivider = typedArray.getBoolean(DesignResources.Styleable.TabSlidingStrip_showDivider, false);
        dividerParams.dividerColor = typedArray.getColor(DesignResources.Styleable.TabSlidingStrip_dividerColor, 0xff33b5e5);
        dividerPaint.setColor(dividerParams.dividerColor);
        //默认两个dp
        dividerParams.dividerWidth = (int) typedArray.getDimension(
                DesignResources.Styleable.TabSlidingStrip_dividerWidth, DisplayUtils.dpToPx(getContext(), 2.0F));
        // The stroke width is what makes each drawLine call a line dividerWidth pixels wide.
        dividerPaint.setStrokeWidth(dividerParams.dividerWidth);
        //默认占高度的0.8
        dividerParams.dividerHeightFraction = typedArray.getFraction(
                DesignResources.Styleable.TabSlidingStrip_dividerHeightFraction, 1, 1, 0.8F);

        //指示器是显示在Tab子视图的后面还是前面
        drawInFront = typedArray.getBoolean(DesignResources.Styleable.TabSlidingStrip_indicatorInFront, true);
        // All reads must happen before recycle, because the TypedArray cannot be used afterwards.
        typedArray.recycle();
    }

    /**
     * After every layout pass the bar is re-anchored to the selected child with offset 0, so it
     * follows the children's new edges instead of mid-swipe values.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //绘制指示器
        updateIndicator(selectedPosition, 0);
    }

    /**
     * position should be a child index and positionOffset a fraction in [0,1] toward position + 1.
     * postInvalidateOnAnimation defers the redraw to the next frame.
     */
    void updateIndicator(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        //触发绘制onDraw()
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Exactly one of onDraw and drawChild paints, chosen by drawInFront.
        if (!drawInFront) {//显示在子视图后面
            int childCount = getChildCount();
            // With no children there is no tab to anchor the bar to, so nothing is drawn.
            if (childCount <= 0) {
                return;
            }
            //计算指示器位置
            View selectedTitle = getChildAt(selectedPosition);
            int indicatorStart = ViewLayoutUtils.getStartEdge(selectedTitle, false);
            int indicatorEnd = ViewLayoutUtils.getEndEdge(selectedTitle, false);

            // 按选中和下一个之间的切换百分率插值
            if (positionOffset > 0 && selectedPosition < getChildCount() - 1) {
                float nextStartEdge = ViewLayoutUtils.getStartEdge(
                        getChildAt(selectedPosition + 1), false);
                float nextEndEdge = ViewLayoutUtils.getEndEdge(getChildAt(selectedPosition + 1),
                        false);
                indicatorStart = (int) (nextStartEdge * positionOffset
                        + indicatorStart * (1.0f - positionOffset));
                indicatorEnd = (int) (nextEndEdge * positionOffset
                        + indicatorEnd * (1.0f - positionOffset));
            }
            //绘制分割线
            drawDividers(canvas, childCount);
            //绘制指示器
            drawIndicator(canvas, indicatorStart, indicatorEnd, indicatorParams.color);
        }
    }

    /**
     * 作用：绘制子视图控件，显示在子视图前面时在此绘制指示器
     *
     * @param canvas      画布
     * @param child       子TabView
     * @param drawingTime 绘制时间
     * @return 是否已经绘制，默认Super的处理
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // ViewGroup calls this once per child while dispatching draw. In front mode the block
        // below therefore runs after each child is drawn, and the last run paints over every
        // child.
        boolean ret = super.drawChild(canvas, child, drawingTime);
        //显示在子视图前面
        if (drawInFront) {
            int childCount = getChildCount();
            if (childCount <= 0) {
                return ret;
            }

            View selectedTitle = getChildAt(selectedPosition);
            int indicatorStart = ViewLayoutUtils.getStartEdge(selectedTitle, false);
            int indicatorEnd = ViewLayoutUtils.getEndEdge(selectedTitle, false);
            // 按选中和下一个之间的切换百分率插值
            if (positionOffset > 0 && selectedPosition < getChildCount() - 1) {
                float nextStartEdge = ViewLayoutUtils.getStartEdge(
                        getChildAt(selectedPosition + 1), false);
                float nextEndEdge = ViewLayoutUtils.getEndEdge(getChildAt(selectedPosition + 1),
                        false);
                indicatorStart = (int) (nextStartEdge * positionOffset
                        + indicatorStart * (1.0f - positionOffset));
                indicatorEnd = (int) (nextEndEdge * positionOffset
                        + indicatorEnd * (1.0f - positionOffset));
            }
            //绘制分割线
            drawDividers(canvas, childCount);
            //绘制指示器
            drawIndicator(canvas, indicatorStart, indicatorEnd, indicatorParams.color);
            return true;
        }

        return ret;
    }

    /**
     * 绘制指示器 init 时的高度适配决定 Rect 区域
     *
     * @param canvas        画布
     * @param indicatorLeft 指示器左边edge
     * @param indicatorRight 指示器右边edge
     * @param color 指示器的颜色
     */
    private void drawIndicator(Canvas canvas, int indicatorLeft, int indicatorRight, int color) {
        //如果没有设置高度或宽度
        if (indicatorParams.height == 0 || indicatorParams.widthFraction == 0) {
            // A zero height or zero width fraction would give an invisible bar, so drawing is
            // skipped.
            return;
        }

        float indicatorTop = 0.0f;
        float indicatorBottom = 0.0f;
        // A height of -1 fills the strip's full height and ignores gravity.
        if (indicatorParams.height == -1) {
            indicatorBottom = getHeight();// 高度与 layout 的高度一致
        } else {
            // Vertical placement example for a 100px strip with a 6px bar: top gives 0..6, centre
            // gives 47..53, and bottom (also every gravity other than 1 or 2) gives 94..100.
            switch (indicatorParams.gravity) {
                case 1://顶部
                    indicatorTop = 0.0f;
                    indicatorBottom = indicatorParams.height;
                    break;
                case 2://居中
                    indicatorTop = getHeight() / 2.0f - indicatorParams.height / 2.0f;
                    indicatorBottom = getHeight() / 2.0f + indicatorParams.height / 2.0f;
                    break;
                default://底部
                    indicatorTop = getHeight() - indicatorParams.height;
                    indicatorBottom = getHeight();
                    break;
            }
        }

        indicatorPaint.setColor(color);
        // At full width the bar spans the item's edges, inset by paddingLeft and paddingRight.
        if(indicatorParams.widthFraction == 1.0f) {//与Item宽度一致
            //左移指示器
            indicatorLeft += indicatorParams.paddingLeft;
            //右移指示器
            indicatorRight -= indicatorParams.paddingRight;
            indicatorRect.set(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
        }else{//按比例缩小
            // Shrinks the bar and centres it. For example, with edges 40..160 the width is 120; at
            // fraction 0.5 the inset is (120 - 60) / 2 = 30, giving a rect from 70 to 130.
            float offset = Math.abs(indicatorLeft - indicatorRight);//当前Item的宽度
            //根据比例计算偏移大小，再均分
            float tempLeft = ((offset - offset * indicatorParams.widthFraction) / 2);
            indicatorRect.set(indicatorLeft + tempLeft, indicatorTop, indicatorRight - tempLeft, indicatorBottom);
        }
        canvas.drawRect(indicatorRect, indicatorPaint);
    }

    /**
     * 画分割线
     *
     * @param canvas 画布
     * @param childCount 子视图数量
     */
    private void drawDividers(Canvas canvas, int childCount) {
        // Dividers are drawn only when enabled and with a non-zero width.
        if (!dividerParams.showDivider) {
            return;
        }
        if (dividerParams.dividerWidth == 0) {
            return;
        }
        //分割线高度按比例计算，垂直居中
        int dividerHeight = (int) (getHeight() * dividerParams.dividerHeightFraction);
        int dividerTop = (getHeight() - dividerHeight) / 2;
        int dividerBottom = dividerTop + dividerHeight;

        //在每个子视图的结束边缘画分割线
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            int splitX = ViewLayoutUtils.getEndEdge(child, false) + ViewLayoutUtils.getMarginEnd(child);
            dividerPaint.setColor(dividerParams.dividerColor);
            canvas.drawLine(splitX, dividerTop, splitX, dividerBottom, dividerPaint);
        }
    }

    /**
     * 恢复默认
     */
    public void reset() {
        // No invalidate happens here. The reset shows at the next draw, and onLayout also re-posts
        // position 0 on the next layout.
        selectedPosition = 0;
        positionOffset = 0.f;
    }

    /**
     * Plain holder read by the outer class. A height of -1 means full height and 0 disables the
     * bar.
     */
    public class IndicatorParams {
        private int color;
        private int gravity;
        private int height;
        private float widthFraction;//宽度为指示器与Item宽度的比例
        private int paddingLeft;//指示器与Item左边空白
        private int paddingRight;//指示器与Item右边空白
    }

    /**
     * Plain holder for the divider style. A width of 0 disables drawing even when showDivider is
     * true.
     */
    public class DividerParams {
        private int dividerColor;
        private int dividerWidth;
        private float dividerHeightFraction;//高度为分割线与Item高度的比例
        private boolean showDivider;
    }
}
