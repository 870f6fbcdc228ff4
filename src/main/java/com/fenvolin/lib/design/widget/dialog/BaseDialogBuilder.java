/*
 * Collects dialog settings in an AlertController.AlertParams and turns them into a dialog in
 * create. The subclass makes the dialog in createDialog, then the params are applied to its
 * controller and the cancel, dismiss and key listeners are set on it. Every setter writes into
 * params and returns self, typed as T, so calls can be chained.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

/**
 * Base class for Dialog Builder which should be extended by subclass to initialize
 * AlertController.AlertParams, instantiate extended Dialog (including AlertController itself) and build
 * the final Dialog to display.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder, D extends BaseAlertDialog> {
    protected final AlertController.AlertParams params;
    protected final int theme;
    /**
     * Holds this, cast to T once in the constructor. The cast is unchecked, so T must be the
     * subclass's own type.
     */
    protected T self;

    public BaseDialogBuilder(Context context) {
        this(context, 0);
    }

    /**
     * init runs inside this constructor, so a subclass override runs before that subclass's field
     * initializers and constructor body.
     */
    public BaseDialogBuilder(Context context, int themeResId) {
        this.self = (T) this;
        params = new AlertController.AlertParams(context);
        // A theme of 0 is passed through to the dialog, where SafeDialog resolves it from the
        // alertDialogTheme attribute.
        this.theme = themeResId;
        init();
    }

    /**
     * The resource-id variants resolve their text through params.context at the moment of the
     * call.
     */
    public T setTitle(int titleId) {
        params.title = params.context.getText(titleId);
        return self;
    }

    public T setTitle(CharSequence title) {
        params.title = title;
        return self;
    }

    /**
     * The shorter button overloads default dismissOnClick to true.
     */
    public T setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener, true);
    }

    public T setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener, boolean dismissOnClick) {
        return setPositiveButton(params.context.getText(textId), listener, dismissOnClick);
    }

    public T setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    public T setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, boolean dismissOnClick) {
        params.positiveButtonText = text;
        params.positiveButtonListener = listener;
        params.positiveButtonDismissOnClick = dismissOnClick;
        return self;
    }

    public T setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener, true);
    }

    public T setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener, boolean dismissOnClick) {
        return setNegativeButton(params.context.getText(textId), listener, dismissOnClick);
    }

    public T setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener, true);
    }

    public T setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener, boolean dismissOnClick) {
        params.negativeButtonText = text;
        params.negativeButtonListener = listener;
        params.negativeButtonDismissOnClick = dismissOnClick;
        return self;
    }

    public T setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return self;
    }

    /**
     * setCanceledOnTouchOutside(true) is called only for cancelable dialogs; non-cancelable ones
     * keep the dialog's default. The key listener is set only when present, while the cancel and
     * dismiss listeners are always set, even when null.
     */
    public D create() {
        D dialog = createDialog();

        params.apply(dialog.alertController);

        dialog.setCancelable(params.cancelable);
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(params.onCancelListener);
        dialog.setOnDismissListener(params.onDismissListener);
        if (null != params.onKeyListener) {
            dialog.setOnKeyListener(params.onKeyListener);
        }
        return dialog;
    }

    /**
     * Goes through create, so a subclass's overridden create is used here as well.
     */
    public D show() {
        D currentDialog = create();
        if (null != currentDialog) {
            currentDialog.show();
        }
        return currentDialog;
    }

    protected void init() {
    }

    protected abstract D createDialog();
}
