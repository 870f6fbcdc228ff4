package com.qualator.lib.piston.internal.ui.widget.edit;

import com.qualator.lib.piston.internal.ui.widget.edit.sticker.EditItem;

/**
 * Sticker gestures on the wall: a tap, a drag, and the drop, which answers whether to delete it.
 */
public interface EditListener {
    void onItemSelected(EditItem item);

    void onItemDragging(float x, float y);

    boolean onItemDropped(float x, float y);
}
