/*
 * Gives widget code one place to get the design library's ids, layouts, strings and styleable
 * attributes, grouped by resource kind. Each constant is read from R when the class loads, so it
 * holds the same int as its R field.
 */
package com.fenvolin.weishop.ui.res;

import com.fenvolin.lib.design.R;

/**
 * Resource ids of the weishop widgets under the names they use; each hands on the id that aapt
 * generates in R from src/main/res.
 */
public final class StyleAttrs {
    /**
     * View id constants; each can be used wherever the matching R.id value is accepted.
     */
    public static final class Ids {
        public static final int dayPicker = R.id.dayPicker;
        public static final int monthPicker = R.id.monthPicker;
        public static final int yearPicker = R.id.yearPicker;
        public static final int pickerContainer = R.id.pickerContainer;
        public static final int footerText = R.id.footerText;
        public static final int footerLoading = R.id.footerLoading;
    }

    /**
     * Layout resource ids, usable wherever R.layout values are, such as an inflate call.
     */
    public static final class Layouts {
        public static final int datePicker = R.layout.design_date_picker;
        public static final int listViewFooter = R.layout.design_list_view_footer;
    }

    /**
     * String resource id; resolve it with a Context or Resources getString call to get the text.
     */
    public static final class Strings {
        public static final int footerHint = R.string.design_footer_hint;
    }

    /**
     * Each int[] is an attribute set for obtainStyledAttributes, and each int after it is an index
     * into the TypedArray that set returns. An index must be read from the TypedArray of its own
     * array.
     */
    public static final class StyleableIds {
        /**
         * Index constants such as IconView_iconSize are positions in this array, for example the
         * argument to typedArray.getDimension when reading the icon size.
         */
        public static final int[] IconView = R.styleable.IconView;
        public static final int IconView_iconName = R.styleable.IconView_iconName;
        public static final int IconView_iconColor = R.styleable.IconView_iconColor;
        public static final int IconView_iconSize = R.styleable.IconView_iconSize;
        public static final int IconView_iconType = R.styleable.IconView_iconType;
        public static final int IconView_iconOutlineColor = R.styleable.IconView_iconOutlineColor;
        public static final int IconView_iconSpacing = R.styleable.IconView_iconSpacing;
        public static final int IconView_iconBackgroundColor = R.styleable.IconView_iconBackgroundColor;
        public static final int IconView_iconPadding = R.styleable.IconView_iconPadding;
        /**
         * Unlike the IconView entries, the date picker and grid layout indexes drop the
         * underscore: datePickerStartYear maps to R.styleable.datePicker_startYear.
         */
        public static final int[] datePicker = R.styleable.datePicker;
        public static final int datePickerStartYear = R.styleable.datePicker_startYear;
        public static final int datePickerEndYear = R.styleable.datePicker_endYear;
        public static final int[] gridLayout = R.styleable.gridLayout;
        public static final int gridLayoutColumns = R.styleable.gridLayout_columns;
        public static final int gridLayoutDivider = R.styleable.gridLayout_divider;
        public static final int gridLayoutHorizontalDivider = R.styleable.gridLayout_horizontalDivider;
        public static final int gridLayoutVerticalDivider = R.styleable.gridLayout_verticalDivider;
        public static final int gridLayoutHorizontalSpacing = R.styleable.gridLayout_horizontalSpacing;
        public static final int gridLayoutVerticalSpacing = R.styleable.gridLayout_verticalSpacing;
    }
}
