/*
 * Row view that looks up its name text and its selection marker child by id after inflation. Both
 * stay null until onFinishInflate runs, so only inflated instances have them.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.media.ugckit.R;

public class CategoryTextView extends LinearLayout {

    private TextView categoryNameView;
    private View selectedIndexView;

    public CategoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds nothing to LinearLayout's drawing, which by default skips onDraw for a layout without a
     * background.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        categoryNameView = findViewById(R.id.category_name);
        selectedIndexView = findViewById(R.id.selected_index);
    }
}
