/*
 * Builds a bottom-sheet dialog with an optional title bar, a content area and two text buttons,
 * all from one fixed frame layout. Each setter stores its value in a field and also updates the
 * view if that view already exists. During onCreate, setUpLayout inflates the frame and the bind
 * methods copy the stored fields onto the views just found, so settings made before or after
 * creation both take effect. After the layout exists, onCreate fetches the sheet's
 * BottomSheetBehavior and applies the hideable flag and the sheet callback to it.
 */
package com.fenvolin.lib.design.widget.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvolin.lib.design.DesignResources;

public class BottomSheetAlertDialog extends BottomSheetDialog {
    private CharSequence title;
    private int titleGravity;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private int layoutRes;
    private View customView; // 用户指定显示的View
    private boolean closeButtonVisible;
    private boolean dividerVisible;
    private boolean hideable;
    /**
     * Used by setBottomSheetCallback in place of a null callback.
     */
    private BottomSheetBehavior.BottomSheetCallback defaultCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                cancel();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    // ==============================
    // =====已实例化好的控件=====
    private TextView titleView;
    private View closeButton;
    private View dividerView;
    TextView positiveButton;
    TextView negativeButton;
    /**
     * Null until onCreate, so setHideable called before then only records the flag.
     */
    private BottomSheetBehavior<FrameLayout> behavior;
    private View.OnClickListener buttonClickListener;

    /**
     * The stored flag is passed to behavior.b here if the behavior already exists, and again in
     * onCreate otherwise.
     */
    public void setHideable(boolean hideable) {
        this.hideable = hideable;
        if (null != behavior) {
            behavior.setHideable(this.hideable);
        }
    }

    /**
     * Re-applies the stored hideable flag after the superclass call. The value last given to
     * setHideable is then what the behavior ends with, whatever cancelable value was passed.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        setHideable(hideable);
    }

    /**
     * The content is installed before the superclass onCreate so that design_bottom_sheet can be
     * found right after it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setUpLayout();

        super.onCreate(savedInstanceState);

        FrameLayout bottomSheet = (FrameLayout) findViewById(DesignResources.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);

        if (-1 == behavior.getPeekHeight()) {
            ((View) bottomSheet.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
                    final int heightPixels = getContext().getResources().getDisplayMetrics().heightPixels;
                    // in landscape, derive the value from the screen size
                    if (widthPixels > heightPixels) {
                        // Example: a 1920x1080 screen gives 1080*9/16 = 607 with integer division,
                        // so 1920 - 607 = 1313 is passed to behavior.a.
                        int finalWidth = (widthPixels - (heightPixels * 9 / 16));
                        behavior.setPeekHeight(finalWidth);
                    }
                }
            });
        }

        behavior.setHideable(hideable);

        // Re-runs the setter with the stored callback, which can now find the sheet view and
        // attach the callback. A callback set before onCreate was only recorded.
        setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * A null callback falls back to defaultCallback. Before the layout exists, the sheet lookup
     * yields null and the method returns after only storing the field.
     */
    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        bottomSheetCallback = callback == null ? defaultCallback : callback;

        View bottomSheet = findViewById(DesignResources.id.design_bottom_sheet);
        if (null == bottomSheet) return;

        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Content should come from createContentView. setUpLayout installs the frame in onCreate, and
     * calling this afterwards would replace that frame.
     */
    @Override
    @Deprecated
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    @Deprecated
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected BottomSheetAlertDialog(Context context) {
        super(context);
    }

    /**
     * Uses super.setContentView to go around the deprecated overrides. The title and buttons are
     * bound before the content is created, and the created view is always added to content_panel,
     * so createContentView must return a view that has no parent.
     */
    private void setUpLayout() {
        super.setContentView(DesignResources.layout.design_bottom_sheet_custom_dialog);
        ViewGroup titlePanel = (ViewGroup) findViewById(DesignResources.id.title_panel);
        ViewGroup contentPanel = (ViewGroup) findViewById(DesignResources.id.content_panel);
        ViewGroup buttonPanel = (ViewGroup) findViewById(DesignResources.id.button_panel);

        bindTitle(titlePanel);
        bindButtons(buttonPanel);

        customView = createContentView(LayoutInflater.from(getContext()), contentPanel);
        contentPanel.addView(customView);
    }

    /**
     * Returns the stored customView if one is set. Otherwise it inflates layoutRes without
     * attaching it to container, since setUpLayout adds the view itself.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        if (null != this.customView) {
            return this.customView;
        }
        return LayoutInflater.from(getContext()).inflate(layoutRes, container, false);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (null != titleView) {
            titleView.setText(title);
            View titlePanel = findViewById(DesignResources.id.title_panel);
            if (null != titlePanel) {
                titlePanel.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * True maps to VISIBLE and false to GONE, so a hidden close button takes up no space;
     * setDividerVisible below follows the same rule.
     */
    public void setCloseButtonVisible(boolean closeButtonVisible) {
        this.closeButtonVisible = closeButtonVisible;
        if (null != closeButton) {
            closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
        if (null != dividerView) {
            dividerView.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The whole title panel is hidden when title is null or empty. The close button, divider and
     * text view are still bound, so later setters can update them.
     */
    private void bindTitle(ViewGroup titlePanel) {
        if (TextUtils.isEmpty(title)) {
            titlePanel.setVisibility(View.GONE);
        } else {
            titlePanel.setVisibility(View.VISIBLE);
        }

        closeButton = titlePanel.findViewById(DesignResources.id.iv_close);
        setCloseButtonVisible(closeButtonVisible);
        dividerView = titlePanel.findViewById(DesignResources.id.divider_title);
        setDividerVisible(dividerVisible);
        // The close button calls dismiss rather than cancel, so an OnCancelListener is not
        // notified by it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView = (TextView) titlePanel.findViewById(DesignResources.id.text_title);
        titleView.setText(title);
        titleView.setGravity(titleGravity);
    }

    /**
     * vis collects one bit per shown button: 1 for positive and 2 for negative. Example: positive
     * text "OK" with empty negative text gives vis = 1, so the panel stays visible with a single
     * button. Only vis == 0 hides the panel. Both buttons share buttonClickListener.
     */
    private void bindButtons(ViewGroup buttonPanel) {
        int vis = 0;

        positiveButton = (TextView) buttonPanel.findViewById(DesignResources.id.text_positive);
        positiveButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            vis |= 1;
        }

        negativeButton = (TextView) buttonPanel.findViewById(DesignResources.id.text_negative);
        negativeButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            vis |= 2;
        }

        if (vis == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
    }
}
