/*
 * Builds a text item for the edit wall. create places it around the parent's centre and renders
 * it. refresh measures the text, wraps it with a StaticLayout, draws it into a new bitmap with
 * padding on every side, and then lets updateGeometry recalculate the item's shape. setText,
 * setColor and setMaxWidth only store values; nothing changes until refresh runs again.
 */
package com.qualator.lib.piston.internal.ui.widget.edit.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * A text item: its text drawn in its colour, wrapped at the widest it may be, with padding around.
 */
public class TextSticker extends EditItem {
    private final View parent;
    private final int padding;
    private String text;
    private int color = Color.WHITE;
    private int maxWidth;

    private TextSticker(String text, int padding, View parent) {
        this.text = text;
        this.padding = padding;
        this.parent = parent;
        // The wrap width starts as the parent's width at this moment. A parent not yet laid out
        // gives 0, which refresh turns into a 1-pixel wrap width until setMaxWidth sets another.
        this.maxWidth = parent.getWidth();
    }

    /**
     * A sticker centred on the parent, moved by the offset.
     */
    public static TextSticker create(String text, int padding, int offsetX, int offsetY, View parent) {
        TextSticker sticker = new TextSticker(text, padding, parent);
        // Integer division: a parent 1081 pixels wide puts x at 540 plus offsetX.
        sticker.center.set(parent.getWidth() / 2 + offsetX, parent.getHeight() / 2 + offsetY);
        sticker.scaled = true;
        sticker.refresh();
        return sticker;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Draws the text anew into the item's bitmap.
     */
    public void refresh() {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // 24 sp; scaledDensity follows the user's font-size setting as well as the screen density.
        paint.setTextSize(24 * parent.getResources().getDisplayMetrics().scaledDensity);
        // The width is the text's one-line width, capped at maxWidth minus the padding on both
        // sides and never below 1. Example: text 300 wide, maxWidth 200 and padding 10 give 180.
        int width = (int) Math.min(Math.ceil(paint.measureText(text)), Math.max(1, maxWidth - 2 * padding));
        // The layout wraps lines longer than this width, so the bitmap height grows with the
        // number of lines.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        // Padding is added back on both sides, so in the example the bitmap is 200 wide.
        bitmap = Bitmap.createBitmap(width + 2 * padding, layout.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts drawing by the padding so the text starts inside the margin.
        canvas.translate(padding, padding);
        layout.draw(canvas);
        // Runs after the new bitmap is in place, so the geometry follows its size.
        updateGeometry();
    }
}
