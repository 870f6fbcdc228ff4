/*
 * Builds a Material bottom-sheet dialog around a fixed layout that has a title bar, a content area
 * and a positive/negative button bar. Setters store the title, close and divider visibility, the
 * hideable flag and the callback in fields, and push them to views only once those views exist.
 * onCreate inflates the layout through setupContentView, then binds the sheet's behavior and
 * applies the stored values again. Clicks on either button go through one listener, which copies
 * and sends the stored Message for that button if there is one, then queues a dismiss on a lazily
 * made ButtonHandler that holds the dialog only weakly.
 */
package com.fenvolin.lib.design.widget.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvolin.lib.design.R;

import java.lang.ref.WeakReference;

public class BottomSheetDialogBase extends BottomSheetDialog {

    protected BottomSheetDialogBase(final Context context) {
        super(context);
    }

    /**
     * The flag is stored so onCreate can apply it; before onCreate behavior is null and only the
     * field changes.
     */
    public void setHideable(boolean hideable) {
        this.hideable = hideable;
        if (behavior != null) {
            behavior.setHideable(this.hideable);
        }
    }

    /**
     * Also re-applies the hideable flag to the bottom sheet behavior.
     *
     * @param cancelable 是否可以取消.
     * @see #setHideable(boolean)
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        setHideable(hideable);
    }

    /**
     * Defaults to false, so the sheet cannot be swiped hidden unless setHideable(true) is called.
     */
    private boolean hideable;
    @Deprecated
    private boolean collapseOnDrag = false;
    /**
     * Stays null until a callback is set; in that case defaultCallback is what gets installed.
     */
    private BottomSheetBehavior.BottomSheetCallback callback;
    private int gravity;

    /**
     * Set in onCreate and null before it, which is why the setters check it.
     */
    private BottomSheetBehavior<FrameLayout> behavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the lookup of design_bottom_sheet below, which needs the sheet container
        // that setting the content view builds.
        setupContentView();
        super.onCreate(savedInstanceState);
        final FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(R.drawable.zzkl_bg_round_rect_top_8);
        behavior = BottomSheetBehavior.from(bottomSheet);
        // The landscape override is installed only when the peek height is automatic; an explicit
        // peek height is left alone.
        if (BottomSheetBehavior.PEEK_HEIGHT_AUTO == behavior.getPeekHeight()) {
            ((View) bottomSheet.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener stays registered and runs on every layout pass, so the
                            // peek height is recomputed after rotation; in portrait it changes
                            // nothing.
                            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                            if (screenWidth > screenHeight) {
                                // landscape: adjust the peek height
                                int peekHeight = screenWidth - (screenHeight * 9 / 16);
                                // Example: 1920 x 1080 gives 1080 * 9 / 16 = 607 in integer math,
                                // so the peek height is 1920 - 607 = 1313 pixels.
                                behavior.setPeekHeight(peekHeight);
                            }
                        }
                    });
        }
        // Applies the hideable flag that setHideable or setCancelable stored before the behavior
        // existed.
        behavior.setHideable(hideable);
        // Installs the stored callback, or defaultCallback when none was given.
        setBottomSheetCallback(callback);
    }

    public void setBottomSheetCallback(final BottomSheetBehavior.BottomSheetCallback newCallback) {
        // A null callback falls back to defaultCallback, so a sheet swiped to STATE_HIDDEN still
        // cancels the dialog.
        callback = newCallback == null ? defaultCallback : newCallback;
        View view = findViewById(R.id.design_bottom_sheet);
        // Before onCreate the sheet view does not exist, so the callback is only stored and
        // onCreate installs it.
        if (view == null) {
            return;
        }
        BottomSheetBehavior.from(view).setBottomSheetCallback(callback);
    }

    private BottomSheetBehavior.BottomSheetCallback defaultCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(final View bottomSheet, final float slideOffset) {
        }

        @Override
        public void onStateChanged(final View bottomSheet, final int newState) {
            if (collapseOnDrag) {
                BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // A sheet swiped fully hidden cancels the dialog rather than just dismissing it, so
            // cancel listeners run as well.
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                cancel();
            }
        }
    };

    private CharSequence title;

    @Override
    @Deprecated
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    @Deprecated
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    private View contentView;

    private int layoutResId;

    /**
     * Shared by both buttons. A click on a button that has no Message still dismisses the dialog,
     * because dismiss starts as true.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Message m = null;
            boolean dismiss = true;
            if (v == positiveButton && positiveMessage != null) {
                // Message.obtain(Message) makes a copy, so the stored template survives being sent
                // and is reused on the next click.
                m = Message.obtain(positiveMessage);
                dismiss = positiveDismisses;
            } else if (v == negativeButton && negativeMessage != null) {
                m = Message.obtain(negativeMessage);
                dismiss = negativeDismisses;
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            if (dismiss) {
                // The dialog is passed as obj; the MSG_DISMISS_DIALOG case in ButtonHandler casts
                // it back and calls dismiss on it.
                getHandler().obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, BottomSheetDialogBase.this)
                        .sendToTarget();
            }
        }
    };

    /**
     * Title and button fields are read only here, so they must be set before onCreate for the bars
     * to reflect them.
     */
    private void setupContentView() {
        super.setContentView(R.layout.zzkl_layout_bottom_sheet);
        ViewGroup titleBar = findViewById(R.id.title_bar);
        ViewGroup contentLayout = findViewById(R.id.content);
        ViewGroup buttonBar = findViewById(R.id.ac_buttons);
        setupTitleBar(titleBar);
        setupButtons(buttonBar);
        // The hook gets the content area as its container but must not attach to it, because the
        // next line adds the returned view.
        contentView = createContentView(LayoutInflater.from(getContext()), contentLayout);
        contentLayout.addView(contentView);
    }

    /**
     * Returns a content view already held, otherwise inflates layoutResId unattached (false) so
     * the caller can add it.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = this.contentView;
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
        }
        return contentView;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title bar's visibility is decided only in setupTitleBar, so a title set after
        // onCreate changes the text but does not show a bar that was hidden for an empty title.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private View closeButton;

    public void setCloseVisible(boolean visible) {
        // The stored value is applied again in setupTitleBar; once the view exists it is updated
        // directly.
        closeVisible = visible;
        if (closeButton != null) {
            closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Defaults to false, so the close button is GONE unless enabled.
     */
    private boolean closeVisible;

    private View divider;

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
        if (divider != null) {
            divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Defaults to false, so the divider is GONE unless enabled.
     */
    private boolean dividerVisible;

    private TextView titleView;

    private View customView;

    private void setupTitleBar(final ViewGroup titleBar) {
        closeButton = titleBar.findViewById(R.id.btn_close);
        // Applies values that were set before these views existed.
        setCloseVisible(closeVisible);
        divider = titleBar.findViewById(R.id.divider);
        setDividerVisible(dividerVisible);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button dismisses rather than cancels, so a cancel listener does not
                // run for it.
                dismiss();
            }
        });
        // With a custom view, that view replaces whatever customPanel holds and titleView stays
        // unbound, so setTitle then only stores the text.
        if (customView == null) {
            // Example: a null or empty title hides the whole title bar, including the close button
            // inside it.
            titleBar.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView = titleBar.findViewById(R.id.title);
            titleView.setText(title);
            titleView.setGravity(gravity);
        } else {
            ((LinearLayout) titleBar.findViewById(R.id.customPanel)).removeAllViews();
            ((LinearLayout) titleBar.findViewById(R.id.customPanel)).addView(customView);
        }
    }

    /**
     * Text for the positive button.
     */
    private CharSequence positiveText;

    /**
     * Text for the negative button.
     */
    private CharSequence negativeText;

    /**
     * Created on first use and reused afterwards.
     */
    protected Handler getHandler() {
        if (handler == null) {
            handler = new ButtonHandler(BottomSheetDialogBase.this);
        }
        return handler;
    }

    Handler handler;

    /**
     * Template for the positive button, copied on each click and never sent itself.
     */
    Message positiveMessage;

    /**
     * The message to be sent when the negative button is clicked.
     */
    Message negativeMessage;

    TextView negativeButton;
    TextView positiveButton;

    /**
     * Read only when positiveMessage is set; it defaults to false, so such a click leaves the
     * dialog open unless this is set.
     */
    boolean positiveDismisses;

    boolean negativeDismisses;

    private void setupButtons(final ViewGroup buttonPanel) {
        View divider = findViewById(R.id.divider_button);
        // Bit flags that record which buttons have text; any non-zero result keeps the button bar
        // visible.
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;

        int whichButtons = 0;
        positiveButton = buttonPanel.findViewById(R.id.btn_positive);
        // Listeners are attached even to buttons that end up hidden.
        positiveButton.setOnClickListener(clickListener);
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        negativeButton = buttonPanel.findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(clickListener);
        if (TextUtils.isEmpty(negativeText)) {

            negativeButton.setVisibility(View.GONE);
        } else {

            negativeButton.setText(negativeText);

            negativeButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        // Example: only positiveText set gives 1 and the bar is shown; neither set gives 0, which
        // hides the bar and divider_button.
        boolean hasButtons = whichButtons != 0;
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Handler that delivers button clicks and dismisses the dialog.
     */
    private static final class ButtonHandler extends Handler {

        public ButtonHandler(final DialogInterface dialog) {
            // The weak reference lets the dialog be collected while messages are still queued, in
            // which case mDialog.get() hands null to the listener.
            mDialog = new WeakReference<>(dialog);
        }

        private WeakReference<DialogInterface> mDialog;

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }

        /**
         * The DialogInterface button codes are -1, -2 and -3, so the value 1 does not collide with
         * them.
         */
        private static final int MSG_DISMISS_DIALOG = 1;
    }
}
