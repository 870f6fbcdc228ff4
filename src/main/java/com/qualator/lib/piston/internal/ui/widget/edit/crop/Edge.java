package com.qualator.lib.piston.internal.ui.widget.edit.crop;

/**
 * The four edges of the crop window, each holding its coordinate in view pixels.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /**
     * The crop window never gets narrower or lower than this.
     */
    public static final float MIN_CROP_LENGTH = 100f;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
