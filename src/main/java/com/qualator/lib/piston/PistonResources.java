package com.qualator.lib.piston;

/**
 * Hands on the piston resource ids that the screens use.
 */
public final class PistonResources {

    public static final class Layout {
        public static final int preview = R.layout.piston_activity_preview;
    }

    public static final class Id {
        public static final int indicator = R.id.indicator;
        public static final int pager = R.id.pager;
    }

    public static final class Drawable {
        public static final int placeholder = R.drawable.piston_placeholder;
    }
}
