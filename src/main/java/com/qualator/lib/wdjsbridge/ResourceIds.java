/*
 * Holds three fixed resource id values, one each for an id, a layout and a style, as int constants
 * inside nested classes.
 */
package com.qualator.lib.wdjsbridge;

/**
 * 资源id常量
 */
public final class ResourceIds {

    public static final class Id {

        public static final int value = 2131297089;
    }

    public static final class Layout {

        public static final int value = 2131493112;
    }

    public static final class Style {

        public static final int value = 2131821103;
    }
}
