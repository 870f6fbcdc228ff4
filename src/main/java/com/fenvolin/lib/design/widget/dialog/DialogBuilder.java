/*
 * Collects dialog settings into an AlertController.AlertParams through chained setters. create()
 * asks the subclass for a bare dialog, applies the params to its controller, then sets
 * cancelability and listeners on it. The generic T is the concrete builder type, so setters return
 * it and calls chain without casts, while D is the dialog type returned. show() is create()
 * followed by showing the dialog.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框构造器基类。
 */
@SuppressWarnings("unchecked")
public abstract class DialogBuilder<T extends DialogBuilder, D extends BaseAlertDialog> {

    protected final AlertController.AlertParams params;
    protected final int themeResId;

    /**
     * Unchecked cast of this to T; it holds only when a subclass names itself as T, as
     * SimpleDialogBuilder does.
     */
    protected T self = (T) this;

    /**
     * Ctor
     */
    public DialogBuilder(Context context, int themeResId) {
        this.params = new AlertController.AlertParams(context);
        this.themeResId = themeResId;
        // Runs from the superclass constructor, before a subclass's own field initializers, so an
        // overriding init() sees those fields at their defaults.
        init();
    }

    /**
     * Ctor
     */
    public DialogBuilder(Context context) {
        // Theme 0 lets SafeDialog resolve the theme from the dialogTheme attribute.
        this(context, 0);
    }

    protected void init() {
    }

    public T setMessage(int messageId) {
        params.message = params.context.getText(messageId);
        return self;
    }

    public T setMessage(CharSequence message) {
        params.message = message;
        return self;
    }

    public T setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        // The overloads without a flag make the button dismiss on click (true).
        return setPositiveButton(textId, listener, true);
    }

    public T setPositiveButton(int textId, final DialogInterface.OnClickListener listener, boolean dismissBehavior) {
        return setPositiveButton(params.context.getText(textId), listener, dismissBehavior);
    }

    public T setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    public T setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener, boolean dismissBehavior) {
        params.positiveButtonText = text;
        params.positiveButtonListener = listener;
        params.positiveButtonDismissOnClick = dismissBehavior;
        return self;
    }

    public T setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener, true);
    }

    public T setNegativeButton(int textId, final DialogInterface.OnClickListener listener, boolean dismissBehavior) {
        return setNegativeButton(params.context.getText(textId), listener, dismissBehavior);
    }

    public T setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener, true);
    }

    public T setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener, boolean dismissBehavior) {
        params.negativeButtonText = text;
        params.negativeButtonListener = listener;
        params.negativeButtonDismissOnClick = dismissBehavior;
        return self;
    }

    public T setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return self;
    }

    public D create() {

        D dialog = createDialog();
        D result = dialog;

        // Params are applied once here, so builder changes made after create() do not reach this
        // dialog.
        params.apply(dialog.alertController);

        dialog.setCancelable(params.cancelable);
        // Cancelable dialogs also cancel on an outside touch; for non-cancelable ones that setting
        // is left unchanged.
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // These are set even when null, so an absent listener clears any set earlier; the key
        // listener below is set only when present.
        dialog.setOnCancelListener(params.onCancelListener);
        dialog.setOnDismissListener(params.onDismissListener);
        if (params.onKeyListener != null) {
            dialog.setOnKeyListener(params.onKeyListener);
        }
        return result;
    }

    /**
     * Shows the dialog.
     *
     * @return dialog
     */
    public D show() {
        D dialog = create();
        // SafeDialog.show() skips showing when there is no live Activity, and the dialog is
        // returned either way.
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Creates the dialog.
     *
     * @return dialog
     */
    protected abstract D createDialog();
}
