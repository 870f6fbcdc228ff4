/*
 * Holds the title, message and two button settings of a BaseAlertDialog, and binds them to views
 * once installContent builds the layout. Setters called earlier only store their values, which
 * installContent then copies to the views it finds. When setters are called later, they update the
 * views directly. Views found missing stay null, and every bind step skips them.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenvolin.lib.design.R;

/**
 * Content of a BaseAlertDialog: title, message, the dialog's custom view and two buttons. The
 * dialog's onCreateView may replace the whole layout; parts it lacks are skipped.
 */
class AlertController {
    private final Context context;
    private final BaseAlertDialog dialog;
    private final Window window;
    private CharSequence title;
    private CharSequence message;
    /**
     * Index 0 is the positive button and index 1 the negative one, the same in all three arrays.
     */
    private final CharSequence[] buttonTexts = new CharSequence[2];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[2];
    private final boolean[] buttonDismiss = new boolean[2];
    /**
     * Null until installContent runs, and still null afterwards if the layout has no view with
     * that id.
     */
    private TextView titleView;
    private TextView messageView;

    AlertController(Context context, BaseAlertDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    void setTitle(CharSequence title) {
        this.title = title;
        // Before installContent this only stores the text, because the view is still null.
        bindText(titleView, title);
    }

    void setMessage(CharSequence message) {
        this.message = message;
        bindText(messageView, message);
    }

    /**
     * whichButton is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg,
                   boolean dismissWhenClick) {
        // Any value other than BUTTON_POSITIVE goes to index 1, so BUTTON_NEUTRAL would overwrite
        // the negative button.
        int index = whichButton == DialogInterface.BUTTON_POSITIVE ? 0 : 1;
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
        buttonDismiss[index] = dismissWhenClick;
    }

    void installContent() {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup parent = (ViewGroup) window.getDecorView();
        // The dialog may supply its own layout; on null the built-in design_alert_dialog is
        // inflated. setContentView and onViewCreated run before any view lookup, so text binding
        // always finds the final view tree.
        View view = dialog.onCreateView(inflater, parent);
        if (view == null) {
            view = inflater.inflate(R.layout.design_alert_dialog, parent, false);
        }
        dialog.setContentView(view);
        dialog.onViewCreated(view);
        titleView = view.findViewById(R.id.text_title);
        bindText(titleView, title);
        messageView = view.findViewById(R.id.text_message);
        bindText(messageView, message);
        ViewGroup customPanel = view.findViewById(R.id.content_panel);
        // The custom view is added only when the layout has a content_panel and onCreateCustomView
        // returns non-null; otherwise onCustomViewCreated is not called.
        if (customPanel != null) {
            View customView = dialog.onCreateCustomView(inflater, customPanel);
            if (customView != null) {
                customPanel.addView(customView);
                dialog.onCustomViewCreated(customView);
            }
        }
        View buttonPanel = view.findViewById(R.id.button_panel);
        boolean hasButton = bindButton((TextView) view.findViewById(R.id.text_positive), 0, DialogInterface.BUTTON_POSITIVE);
        // The |= does not short-circuit, so the negative button is bound even when the positive
        // one already has text.
        hasButton |= bindButton((TextView) view.findViewById(R.id.text_negative), 1, DialogInterface.BUTTON_NEGATIVE);
        // The panel is hidden only when neither button has text; a button with no text is hidden
        // on its own by bindText.
        if (buttonPanel != null && !hasButton) {
            buttonPanel.setVisibility(View.GONE);
        }
    }

    private boolean bindButton(TextView button, final int index, final int which) {
        if (button == null) {
            return false;
        }
        bindText(button, buttonTexts[index]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before any dismiss, so it sees the dialog still showing.
                if (buttonListeners[index] != null) {
                    buttonListeners[index].onClick(dialog, which);
                }
                // Buttons do not dismiss by default, because buttonDismiss starts false.
                if (buttonDismiss[index]) {
                    dialog.dismiss();
                }
            }
        });
        // A button counts as present only with non-empty text, even though it still gets a click
        // listener.
        return !TextUtils.isEmpty(buttonTexts[index]);
    }

    private static void bindText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            // Both null and "" hide the view.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Key events are never consumed here.
     */
    boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * What a dialog builder collects, applied to the dialog's controller by create().
     */
    static class AlertParams {
        final Context context;
        CharSequence title;
        CharSequence message;
        CharSequence positiveButtonText;
        DialogInterface.OnClickListener positiveButtonListener;
        boolean positiveButtonDismissOnClick;
        CharSequence negativeButtonText;
        DialogInterface.OnClickListener negativeButtonListener;
        boolean negativeButtonDismissOnClick;
        boolean cancelable = true;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
        DialogInterface.OnKeyListener onKeyListener;

        AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Only the title, the message and the two buttons reach the controller. Fields left unset
         * stay null, so their views are hidden.
         */
        void apply(AlertController controller) {
            controller.setTitle(title);
            controller.setMessage(message);
            controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null,
                    positiveButtonDismissOnClick);
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null,
                    negativeButtonDismissOnClick);
        }
    }
}
