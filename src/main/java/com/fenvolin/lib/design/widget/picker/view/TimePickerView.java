/*
 * Container for a time picker that inflates the timePickerView layout into itself and keeps the
 * DoubleLine indicator and the content LinearLayout from it. Its fields hold display settings for
 * the wheels, and setGravity only stores a value in the gravity field.
 */
package com.fenvolin.lib.design.widget.picker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.widget.picker.lib.WheelView;

public class TimePickerView extends LinearLayout {


    private DoubleLine doubleLine;// 指示器
    private LinearLayout contentLayout;//内容
    private int gravity = Gravity.CENTER;// 内容对齐方式
    private int textSize = 18;// 文字大小
    private int visibleItems = 9;// 文字显示数量
    private float xOffset = 0;// 内容水平偏移
    private float lineSpacing = 1.6f;// 字体距离
    private boolean cyclic = true;// 是否循环
    private boolean linkage = true;//UI联动
    /**
     * Six flags; by default the first five are true and the last is false.
     */
    private boolean[] visibleFields = new boolean[]{true, true, true, true, true, false};
    private WheelView.DividerType dividerType = WheelView.DividerType.FILL;


    public TimePickerView(Context context, AttributeSet set) {
        super(context, set);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated views as children, so findViewById can
        // reach them. The casts require those ids to be a DoubleLine and a LinearLayout.
        LayoutInflater.from(context).inflate(DesignResources.Layout.timePickerView, this);
        doubleLine = (DoubleLine) findViewById(DesignResources.Id.doubleLine);
        contentLayout = (LinearLayout) findViewById(DesignResources.Id.timePickerContent);

    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

}
