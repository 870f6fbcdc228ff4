/*
 * Shows a row of colour swatches and keeps exactly one chosen colour. setColors rebuilds the
 * swatches and selects the first one. A click deselects the others, selects the clicked swatch,
 * stores its colour and reports it to the listener.
 */
package com.qualator.lib.piston.internal.ui.widget.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PaletteView extends LinearLayout implements View.OnClickListener {

    private LinearLayout.LayoutParams itemParams;
    private ArrayList<PaletteGrid> grids;
    private int selectedColor;

    private OnColorSelectedListener colorListener;

    public PaletteView(Context context) {
        super(context);
        initLayout();
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public PaletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        grids = new ArrayList<PaletteGrid>();
    }

    /**
     * The list must not be empty, since the first swatch is then selected. Old swatches are
     * removed before the new ones are built.
     */
    public void setColors(ArrayList<Integer> colors) {
        removeAllViews();
        grids.clear();
        for (Integer color : colors) {
            PaletteGrid grid = new PaletteGrid(getContext(), color);
            grid.setOnClickListener(this);
            grids.add(grid);
            addView(grid, itemParams);
        }
        PaletteGrid grid = grids.get(0);
        grid.setSelected(true);
        selectedColor = grid.getColor();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Selects each swatch whose colour matches and deselects the rest. If none matches, all end up
     * deselected and the stored colour keeps its previous value.
     */
    public void setSelectedColor(int color) {
        for (PaletteGrid grid : grids) {
            if (grid.getColor() == color) {
                grid.setSelected(true);
                selectedColor = color;
            } else {
                grid.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so one must be set before any swatch can be
        // clicked.
        if (v instanceof PaletteGrid) {
            for (PaletteGrid grid : grids) {
                if (grid.isSelected()) {
                    grid.setSelected(false);
                }
            }
            PaletteGrid grid = (PaletteGrid) v;
            selectedColor = grid.getColor();
            grid.setSelected(true);
            colorListener.onColorSelected(selectedColor);
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener colorListener) {
        this.colorListener = colorListener;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

}
