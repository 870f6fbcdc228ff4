/*
 * Gathers resource ids into nested holder classes, one per kind of resource, and gives each id a
 * name. Every field copies its value from the R class of this same package, which is why R needs
 * no import. Most names match R; where they differ, the comment at the field gives the R name it
 * reads.
 */
package com.fenvolin.lib.design;

/**
 * Resource ids of the design library under the names its widgets use; each hands on the id
 * that aapt generates in R from src/main/res.
 */
public final class DesignResources {
    /**
     * R.attr ids; StyleAttr below holds ids of the same kind.
     */
    public static final class Attr {
        public static final int cellTextViewStyle = R.attr.cellTextViewStyle;
        public static final int cellViewStyle = R.attr.cellViewStyle;
    }
    public static final class Color {
        /**
         * Named primary here, it reads the colour design_primary.
         */
        public static final int primary = R.color.design_primary;
    }
    /**
     * R.dimen ids, each under its R name.
     */
    public static final class Dimen {
        public static final int design_dashGap = R.dimen.design_dashGap;
        public static final int design_dashLength = R.dimen.design_dashLength;
        public static final int design_dividerThickness = R.dimen.design_dividerThickness;
        public static final int tabDefaultHeight = R.dimen.tabDefaultHeight;
    }
    /**
     * Each field reads a drawable whose R name carries the design_ prefix. For example,
     * badgeBackground reads design_badge_background and checkboxButton reads
     * design_checkbox_button.
     */
    public static final class Drawables {
        public static final int badgeBackground = R.drawable.design_badge_background;
        public static final int checkboxButton = R.drawable.design_checkbox_button;
        public static final int pager_indicator_selected = R.drawable.design_pager_indicator_selected;
        public static final int pager_indicator_unselected = R.drawable.design_pager_indicator_unselected;
    }
    /**
     * View ids, each under its R name except search_input_frame.
     */
    public static final class Id {
        public static final int arrow = R.id.arrow;
        public static final int doubleLine = R.id.doubleLine;
        public static final int icon = R.id.icon;
        public static final int primary = R.id.primary;
        /**
         * Named search_input_frame here, it reads the id search_edit_frame.
         */
        public static final int search_input_frame = R.id.search_edit_frame;
        public static final int secondary = R.id.secondary;
        public static final int spacer = R.id.spacer;
        public static final int timePickerContent = R.id.timePickerContent;
        public static final int title = R.id.title;
    }
    /**
     * Two fields keep their R names. The rest drop the design_ prefix and use camel case; for
     * example, loadingView reads design_loading_view and tabItem reads design_tab_item.
     */
    public static final class Layout {
        public static final int design_view_cell = R.layout.design_view_cell;
        public static final int loadingView = R.layout.design_loading_view;
        public static final int page_load_footer = R.layout.page_load_footer;
        public static final int page_tips_view = R.layout.page_tips_view;
        public static final int tabItem = R.layout.design_tab_item;
        public static final int timePickerView = R.layout.design_time_picker_view;
        public static final int topbarCenterTitle = R.layout.design_topbar_center_title;
        public static final int topbarProgress = R.layout.design_topbar_progress;
    }
    /**
     * R.attr ids kept apart from Attr, each under its R name.
     */
    public static final class StyleAttr {
        public static final int cellCheckboxViewStyle = R.attr.cellCheckboxViewStyle;
        public static final int loadingViewStyle = R.attr.loadingViewStyle;
        public static final int pageLoadFooterViewStyle = R.attr.pageLoadFooterViewStyle;
        public static final int pageOverlayLayoutStyle = R.attr.pageOverlayLayoutStyle;
        public static final int themeAttr = R.attr.themeAttr;
        public static final int topbarCenterTitleStyle = R.attr.topbarCenterTitleStyle;
    }
    /**
     * R.style ids, each under its R name.
     */
    public static final class StyleRes {
        public static final int DefaultTabSlidingStrip = R.style.DefaultTabSlidingStrip;
        public static final int TabSlidingLayoutStyle = R.style.TabSlidingLayoutStyle;
    }
    /**
     * Each int[] is the attribute set of one styleable; an int field named after it is the index
     * of one attribute in that set. A TypedArray obtained with one set takes only that set's
     * indexes, so BadgeView_textSize is valid only against BadgeView.
     */
    public static final class Styleable {
        /**
         * An array field refers to the same array object as R's field, not a copy, so changing an
         * element here changes it in R too.
         */
        public static final int[] BadgeView = R.styleable.BadgeView;
        public static final int BadgeView_backgroundColor = R.styleable.BadgeView_backgroundColor;
        public static final int BadgeView_backgroundDrawable = R.styleable.BadgeView_backgroundDrawable;
        public static final int BadgeView_insetBottom = R.styleable.BadgeView_insetBottom;
        public static final int BadgeView_insetLeft = R.styleable.BadgeView_insetLeft;
        public static final int BadgeView_insetRight = R.styleable.BadgeView_insetRight;
        public static final int BadgeView_insetTop = R.styleable.BadgeView_insetTop;
        public static final int BadgeView_insets = R.styleable.BadgeView_insets;
        public static final int BadgeView_minSize = R.styleable.BadgeView_minSize;
        public static final int BadgeView_padding = R.styleable.BadgeView_padding;
        public static final int BadgeView_paddingBottom = R.styleable.BadgeView_paddingBottom;
        public static final int BadgeView_paddingEnd = R.styleable.BadgeView_paddingEnd;
        public static final int BadgeView_paddingLeft = R.styleable.BadgeView_paddingLeft;
        public static final int BadgeView_paddingRight = R.styleable.BadgeView_paddingRight;
        public static final int BadgeView_paddingStart = R.styleable.BadgeView_paddingStart;
        public static final int BadgeView_paddingTop = R.styleable.BadgeView_paddingTop;
        public static final int BadgeView_text = R.styleable.BadgeView_text;
        public static final int BadgeView_textColor = R.styleable.BadgeView_textColor;
        public static final int BadgeView_textSize = R.styleable.BadgeView_textSize;
        /**
         * CellCheckboxView holds two indexes, buttonDrawable and checked.
         */
        public static final int[] CellCheckboxView = R.styleable.CellCheckboxView;
        public static final int CellCheckboxView_buttonDrawable = R.styleable.CellCheckboxView_buttonDrawable;
        public static final int CellCheckboxView_checked = R.styleable.CellCheckboxView_checked;
        /**
         * The DoubleLine and LoadingView sets have two and one index here.
         */
        public static final int[] DoubleLine = R.styleable.DoubleLine;
        public static final int DoubleLine_lineColor = R.styleable.DoubleLine_lineColor;
        public static final int DoubleLine_lineWidth = R.styleable.DoubleLine_lineWidth;
        public static final int[] LoadingView = R.styleable.LoadingView;
        public static final int LoadingView_layout = R.styleable.LoadingView_layout;
        /**
         * The index names are the attribute names after the styleable name and an underscore:
         * NestedSmoothOverLayout_mode is the index of mode in NestedSmoothOverLayout.
         */
        public static final int[] NestedSmoothOverLayout = R.styleable.NestedSmoothOverLayout;
        public static final int NestedSmoothOverLayout_mode = R.styleable.NestedSmoothOverLayout_mode;
        public static final int NestedSmoothOverLayout_nestViewId = R.styleable.NestedSmoothOverLayout_nestViewId;
        public static final int NestedSmoothOverLayout_overViewId = R.styleable.NestedSmoothOverLayout_overViewId;
        public static final int[] PageLoadFooterView = R.styleable.PageLoadFooterView;
        public static final int PageLoadFooterView_layout = R.styleable.PageLoadFooterView_layout;
        public static final int PageLoadFooterView_message = R.styleable.PageLoadFooterView_message;
        /**
         * Three layout and three view attributes in PageOverlayLayout, one pair for each of
         * primary, secondary and tertiary.
         */
        public static final int[] PageOverlayLayout = R.styleable.PageOverlayLayout;
        public static final int PageOverlayLayout_primaryLayout = R.styleable.PageOverlayLayout_primaryLayout;
        public static final int PageOverlayLayout_primaryView = R.styleable.PageOverlayLayout_primaryView;
        public static final int PageOverlayLayout_secondaryLayout = R.styleable.PageOverlayLayout_secondaryLayout;
        public static final int PageOverlayLayout_secondaryView = R.styleable.PageOverlayLayout_secondaryView;
        public static final int PageOverlayLayout_tertiaryLayout = R.styleable.PageOverlayLayout_tertiaryLayout;
        public static final int PageOverlayLayout_tertiaryView = R.styleable.PageOverlayLayout_tertiaryView;
        public static final int[] PageTipsView = R.styleable.PageTipsView;
        public static final int PageTipsView_icon = R.styleable.PageTipsView_icon;
        public static final int PageTipsView_title = R.styleable.PageTipsView_title;
        public static final int[] PagerIndicator = R.styleable.PagerIndicator;
        public static final int PagerIndicator_centered = R.styleable.PagerIndicator_centered;
        public static final int PagerIndicator_selectedDrawable = R.styleable.PagerIndicator_selectedDrawable;
        public static final int PagerIndicator_spacing = R.styleable.PagerIndicator_spacing;
        public static final int PagerIndicator_unselectedDrawable = R.styleable.PagerIndicator_unselectedDrawable;
        public static final int[] SortingIndicatorView = R.styleable.SortingIndicatorView;
        public static final int SortingIndicatorView_activeColor = R.styleable.SortingIndicatorView_activeColor;
        public static final int SortingIndicatorView_arrowSize = R.styleable.SortingIndicatorView_arrowSize;
        public static final int SortingIndicatorView_inactiveColor = R.styleable.SortingIndicatorView_inactiveColor;
        public static final int SortingIndicatorView_mode = R.styleable.SortingIndicatorView_mode;
        public static final int SortingIndicatorView_sortState = R.styleable.SortingIndicatorView_sortState;
        /**
         * TabSlidingLayout and TabSlidingStrip are separate sets; an index of one cannot be used
         * with the other.
         */
        public static final int[] TabSlidingLayout = R.styleable.TabSlidingLayout;
        public static final int TabSlidingLayout_animateScroll = R.styleable.TabSlidingLayout_animateScroll;
        public static final int TabSlidingLayout_tabBackground = R.styleable.TabSlidingLayout_tabBackground;
        public static final int TabSlidingLayout_tabMarginLeft = R.styleable.TabSlidingLayout_tabMarginLeft;
        public static final int TabSlidingLayout_tabMarginRight = R.styleable.TabSlidingLayout_tabMarginRight;
        public static final int TabSlidingLayout_tabMinWidth = R.styleable.TabSlidingLayout_tabMinWidth;
        public static final int TabSlidingLayout_tabMode = R.styleable.TabSlidingLayout_tabMode;
        public static final int TabSlidingLayout_tabPaddingLeft = R.styleable.TabSlidingLayout_tabPaddingLeft;
        public static final int TabSlidingLayout_tabPaddingRight = R.styleable.TabSlidingLayout_tabPaddingRight;
        public static final int TabSlidingLayout_tabSelectedTextColor = R.styleable.TabSlidingLayout_tabSelectedTextColor;
        public static final int TabSlidingLayout_tabTextColor = R.styleable.TabSlidingLayout_tabTextColor;
        public static final int TabSlidingLayout_tabTextSize = R.styleable.TabSlidingLayout_tabTextSize;
        public static final int[] TabSlidingStrip = R.styleable.TabSlidingStrip;
        public static final int TabSlidingStrip_dividerColor = R.styleable.TabSlidingStrip_dividerColor;
        public static final int TabSlidingStrip_dividerHeightFraction = R.styleable.TabSlidingStrip_dividerHeightFraction;
        public static final int TabSlidingStrip_dividerWidth = R.styleable.TabSlidingStrip_dividerWidth;
        public static final int TabSlidingStrip_indicatorColor = R.styleable.TabSlidingStrip_indicatorColor;
        public static final int TabSlidingStrip_indicatorGravity = R.styleable.TabSlidingStrip_indicatorGravity;
        public static final int TabSlidingStrip_indicatorHeight = R.styleable.TabSlidingStrip_indicatorHeight;
        public static final int TabSlidingStrip_indicatorInFront = R.styleable.TabSlidingStrip_indicatorInFront;
        public static final int TabSlidingStrip_indicatorWidthFraction = R.styleable.TabSlidingStrip_indicatorWidthFraction;
        public static final int TabSlidingStrip_showDivider = R.styleable.TabSlidingStrip_showDivider;
        /**
         * This styleable's name starts with a lower-case letter, and its two attribute names carry
         * a cell_ prefix.
         */
        public static final int[] cellLayoutParams = R.styleable.cellLayoutParams;
        public static final int cellLayoutParams_cell_after = R.styleable.cellLayoutParams_cell_after;
        public static final int cellLayoutParams_cell_before = R.styleable.cellLayoutParams_cell_before;
        /**
         * An android_ in an index name marks an attribute of the android namespace; aapt builds
         * the name as styleable, android, attribute.
         */
        public static final int[] cellTextView = R.styleable.cellTextView;
        public static final int cellTextView_android_hint = R.styleable.cellTextView_android_hint;
        public static final int cellTextView_android_minWidth = R.styleable.cellTextView_android_minWidth;
        public static final int cellTextView_android_text = R.styleable.cellTextView_android_text;
        public static final int cellTextView_android_textColor = R.styleable.cellTextView_android_textColor;
        public static final int cellTextView_android_textColorHint = R.styleable.cellTextView_android_textColorHint;
        public static final int cellTextView_android_textSize = R.styleable.cellTextView_android_textSize;
        /**
         * All of cellView's attribute names start with cell_, so its indexes read
         * cellView_cell_...
         */
        public static final int[] cellView = R.styleable.cellView;
        public static final int cellView_cell_arrow = R.styleable.cellView_cell_arrow;
        public static final int cellView_cell_bottomDividerLeftInset = R.styleable.cellView_cell_bottomDividerLeftInset;
        public static final int cellView_cell_bottomDividerRightInset = R.styleable.cellView_cell_bottomDividerRightInset;
        public static final int cellView_cell_dividerColor = R.styleable.cellView_cell_dividerColor;
        public static final int cellView_cell_dividerLeftInset = R.styleable.cellView_cell_dividerLeftInset;
        public static final int cellView_cell_dividerRightInset = R.styleable.cellView_cell_dividerRightInset;
        public static final int cellView_cell_dividerWidth = R.styleable.cellView_cell_dividerWidth;
        public static final int cellView_cell_icon = R.styleable.cellView_cell_icon;
        public static final int cellView_cell_primaryTextAppearance = R.styleable.cellView_cell_primaryTextAppearance;
        public static final int cellView_cell_secondaryTextAppearance = R.styleable.cellView_cell_secondaryTextAppearance;
        public static final int cellView_cell_showBottomDivider = R.styleable.cellView_cell_showBottomDivider;
        public static final int cellView_cell_showTopDivider = R.styleable.cellView_cell_showTopDivider;
        public static final int cellView_cell_subtitle = R.styleable.cellView_cell_subtitle;
        public static final int cellView_cell_subtitleColor = R.styleable.cellView_cell_subtitleColor;
        public static final int cellView_cell_subtitleSelectable = R.styleable.cellView_cell_subtitleSelectable;
        public static final int cellView_cell_subtitleSize = R.styleable.cellView_cell_subtitleSize;
        public static final int cellView_cell_title = R.styleable.cellView_cell_title;
        public static final int cellView_cell_titleBold = R.styleable.cellView_cell_titleBold;
        public static final int cellView_cell_titleColor = R.styleable.cellView_cell_titleColor;
        public static final int cellView_cell_titleSelectable = R.styleable.cellView_cell_titleSelectable;
        public static final int cellView_cell_titleSingleLine = R.styleable.cellView_cell_titleSingleLine;
        public static final int cellView_cell_titleSize = R.styleable.cellView_cell_titleSize;
        public static final int[] divider = R.styleable.divider;
        public static final int divider_android_color = R.styleable.divider_android_color;
        public static final int divider_android_dashGap = R.styleable.divider_android_dashGap;
        /**
         * Named dashLength here, it reads the dashWidth index of divider.
         */
        public static final int divider_android_dashLength = R.styleable.divider_android_dashWidth;
        /**
         * Despite the android_ in its name, this reads divider_dashed, an attribute without the
         * android namespace.
         */
        public static final int divider_android_dashed = R.styleable.divider_dashed;
        public static final int divider_android_orientation = R.styleable.divider_android_orientation;
        public static final int divider_android_thickness = R.styleable.divider_android_thickness;
        public static final int[] topbarCenterTitle = R.styleable.topbarCenterTitle;
        /**
         * The name leaves out the underscore and android_ of the R name
         * topbarCenterTitle_android_textAppearance.
         */
        public static final int topbarCenterTitleTextAppearance = R.styleable.topbarCenterTitle_android_textAppearance;
        public static final int[] topbarCorrectLayout = R.styleable.topbarCorrectLayout;
        /**
         * Reads topbarCorrectLayout_alignment; the underscore is dropped from the name.
         */
        public static final int topbarCorrectLayoutAlignment = R.styleable.topbarCorrectLayout_alignment;
    }
    /**
     * Java names are case-sensitive, so color and Color are two separate nested classes; this one
     * reads R.color.refresh_scheme.
     */
    public static final class color {
        public static final int refresh_scheme = R.color.refresh_scheme;
    }
    /**
     * A second view-id class beside Id, told apart by case; all its fields keep their R names.
     */
    public static final class id {
        public static final int button_panel = R.id.button_panel;
        public static final int content_panel = R.id.content_panel;
        public static final int design_bottom_sheet = R.id.design_bottom_sheet;
        public static final int divider_title = R.id.divider_title;
        public static final int iv_close = R.id.iv_close;
        public static final int text_negative = R.id.text_negative;
        public static final int text_positive = R.id.text_positive;
        public static final int text_title = R.id.text_title;
        public static final int title_panel = R.id.title_panel;
    }
    /**
     * Beside Layout, told apart by case; it holds only the bottom-sheet dialog layout.
     */
    public static final class layout {
        public static final int design_bottom_sheet_custom_dialog = R.layout.design_bottom_sheet_custom_dialog;
    }
}
