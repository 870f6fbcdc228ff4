/*
 * Copies resource ids from the module's R class into nested holder classes, which the screens
 * read. There are two naming schemes. The capitalised classes Layout, Id and Drawable give short
 * names that differ from the resource names. The lower-case classes layout, id and color mostly
 * keep the resource's own name. Several fields point at the same id, so they differ in name only.
 */
package com.qualator.lib.piston;

/**
 * Hands on the piston resource ids that the screens use.
 */
public final class PistonResources {

    /**
     * preview is the piston_activity_preview layout.
     */
    public static final class Layout {
        public static final int preview = R.layout.piston_activity_preview;
    }

    /**
     * The two views read by the preview layout's screen, under their own resource names.
     */
    public static final class Id {
        public static final int indicator = R.id.indicator;
        public static final int pager = R.id.pager;
    }

    /**
     * placeholder is the piston_placeholder drawable.
     */
    public static final class Drawable {
        public static final int placeholder = R.drawable.piston_placeholder;
    }

    /**
     * Layouts of the edit screen and its text input dialog, named as in R.
     */
    public static final class layout {
        public static final int activity_image_edit = R.layout.activity_image_edit;
        public static final int dialog_text_input = R.layout.dialog_text_input;
    }

    /**
     * The view ids of the edit screen: toolbars, crop and edit buttons, colour selector, palette
     * and the image and text views.
     */
    public static final class id {
        public static final int basic_bottom_bar = R.id.basic_bottom_bar;
        public static final int bottom_toolbar = R.id.bottom_toolbar;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_confirm = R.id.btn_confirm;
        public static final int btn_crop = R.id.btn_crop;
        public static final int btn_crop_cancel = R.id.btn_crop_cancel;
        public static final int btn_crop_done = R.id.btn_crop_done;
        public static final int btn_edit_brush = R.id.btn_edit_brush;
        public static final int btn_edit_done = R.id.btn_edit_done;
        public static final int btn_edit_text = R.id.btn_edit_text;
        public static final int btn_rotate = R.id.btn_rotate;
        public static final int btn_undo = R.id.btn_undo;
        public static final int color_selector = R.id.color_selector;
        public static final int color_selector_bar = R.id.color_selector_bar;
        public static final int crop_bottom_bar = R.id.crop_bottom_bar;
        public static final int edit_image_view = R.id.edit_image_view;
        public static final int edit_text = R.id.edit_text;
        public static final int palette_view = R.id.palette_view;
        public static final int top_toolbar = R.id.top_toolbar;
    }

    /**
     * Eight palette colours, each reachable under two names.
     */
    public static final class color {
        public static final int palette_color_1 = R.color.palette_color_1;
        public static final int palette_color_2 = R.color.palette_color_2;
        public static final int palette_color_3 = R.color.palette_color_3;
        public static final int palette_color_4 = R.color.palette_color_4;
        public static final int palette_color_5 = R.color.palette_color_5;
        public static final int palette_color_6 = R.color.palette_color_6;
        public static final int palette_color_7 = R.color.palette_color_7;
        public static final int palette_color_8 = R.color.palette_color_8;
        /**
         * Ordinal aliases: palette_first to palette_eighth hold the same ids as palette_color_1 to
         * palette_color_8, so either name gives the same colour.
         */
        public static final int palette_first = R.color.palette_color_1;
        public static final int palette_second = R.color.palette_color_2;
        public static final int palette_third = R.color.palette_color_3;
        public static final int palette_fourth = R.color.palette_color_4;
        public static final int palette_fifth = R.color.palette_color_5;
        public static final int palette_sixth = R.color.palette_color_6;
        public static final int palette_seventh = R.color.palette_color_7;
        public static final int palette_eighth = R.color.palette_color_8;
        /**
         * sheet_background is the piston_sheet_background colour.
         */
        public static final int sheet_background = R.color.piston_sheet_background;
    }
}
