/*
 * Category row that shows a name and a selection indicator, switching between a white label with
 * the indicator visible and a grey label with the indicator removed from layout.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.media.ugckit.R;

public class CategoryTextView extends LinearLayout {
    private TextView nameView;
    private View indicatorView;
    public CategoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up only once inflation completes; calling select, deselect or
        // setCategoryName before then hits null fields.
        nameView = (TextView) findViewById(R.id.category_name);
        indicatorView = findViewById(R.id.selected_index);
    }

    public void select() {
        nameView.setTextColor(Color.parseColor("#FFFFFF"));
        indicatorView.setVisibility(View.VISIBLE);
    }

    public void setCategoryName(String name) {
        nameView.setText(name);
    }

    public void deselect() {
        nameView.setTextColor(Color.parseColor("#999999"));
        // GONE rather than INVISIBLE, so the indicator takes no space while the row is unselected.
        indicatorView.setVisibility(View.GONE);
    }
}
