package com.qualator.lib.piston.internal.ui.widget.edit.sticker;

/**
 * The corner handles of an item: 1 top left, 2 bottom left, 3 top right, 4 bottom right.
 */
public class HandleType {
    public static final int TOP_LEFT = 1;
    public static final int BOTTOM_LEFT = 2;
    public static final int TOP_RIGHT = 3;
    public static final int BOTTOM_RIGHT = 4;
    public static final int[] VALUES = {TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT};
}
