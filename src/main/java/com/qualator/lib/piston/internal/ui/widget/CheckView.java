package com.qualator.lib.piston.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The selection mark of a preview: a check, or in countable mode the item's number in the selection.
 */
public class CheckView extends AppCompatTextView {
    private boolean countable;
    private boolean checked;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setCountable(boolean countable) {
        this.countable = countable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setText(checked ? "\u2713" : "");
        setSelected(checked);
    }

    /**
     * Integer.MIN_VALUE clears the mark.
     */
    public void setCheckedNum(int num) {
        checked = num != Integer.MIN_VALUE;
        setText(checked ? String.valueOf(num) : "");
        setSelected(checked);
    }

    public boolean isChecked() {
        return checked;
    }
}
