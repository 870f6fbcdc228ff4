/*
 * Turns a cell row into a checkable row by adding a checkbox that holds the checked state. The
 * checkbox itself is not clickable. A click on the row reaches performClick, which toggles the
 * checkbox unless an OnClickListener handled the click. The checkbox's change callback then
 * forwards every state change to the optional OnCheckChangeListener.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.fenvolin.lib.design.DesignResources;
import com.fenvolin.lib.design.utils.DisplayUtils;

/**
 *
 * @see CellView
 */
public class CellCheckboxView extends CellView implements Checkable {

    private CheckBox checkBox;

    private OnCheckChangeListener checkListener;

    public CellCheckboxView(Context context, AttributeSet attrs) {
        this(context, attrs, DesignResources.StyleAttr.cellCheckboxViewStyle);
    }

    public CellCheckboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, DesignResources.Styleable.CellCheckboxView, defStyle,
                0);
        // The defaults are unchecked and the library's checkbox drawable.
        boolean checked = ta.getBoolean(DesignResources.Styleable.CellCheckboxView_checked, false);
        int buttonDraw = ta.getResourceId(DesignResources.Styleable.CellCheckboxView_buttonDrawable,
                DesignResources.Drawables.checkboxButton);
        ta.recycle();

        checkBox = new AppCompatCheckBox(getContext()) {
            @Override
            public int getMinimumWidth() {
                return getMeasuredWidth();
            }
        };
        LayoutParams params = generateDefaultLayoutParams();
        params.weight = 1.0f;
        params.leftMargin = DisplayUtils.dpToPx(context, 10);
        params.before = LayoutParams.Before.ARROW;
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(checkBox, params);

        // Runs before the change listener is attached below, so the initial state from XML
        // notifies no one.
        setChecked(checked);
        setCheckButtonDrawable(buttonDraw);
        setArrow(null);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox already holds isChecked, so this call leaves it unchanged.
                setChecked(isChecked);
                if (checkListener != null) {
                    checkListener.onCheckChanged(CellCheckboxView.this, isChecked);
                }
            }
        });
        // Touches go to the row instead, so the only toggle path is performClick.
        checkBox.setClickable(false);
    }

    @Override
    public boolean performClick() {
        // super returns true when an OnClickListener ran; only without one does the click toggle
        // the box.
        boolean handled = super.performClick();
        if (!handled) {
            toggle();
        }
        return handled;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change is passed to the checkbox, whose callback then notifies
        // checkListener.
        if (checkBox.isChecked() != checked) {
            checkBox.setChecked(checked);
        }
    }

    public void setCheckButtonDrawable(int buttonDraw) {
        checkBox.setButtonDrawable(buttonDraw);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    /**
     * Disabling the row also disables the checkbox.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(CellCheckboxView cellCheckboxView, boolean checked);
    }
}
