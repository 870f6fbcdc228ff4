/*
 * Base of the alert-style dialogs. It creates an AlertController in the constructor and forwards
 * the title, message, buttons, content setup and key events to it. The controller's content is
 * installed in onCreate, after the superclass setup. The protected hooks here return null or do
 * nothing; EditTextDialog and LoadingDialog override the custom-view pair to supply their own
 * layouts.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 对话框基类
 */
public class BaseAlertDialog extends SafeDialog implements DialogInterface {

    /**
     * Built in the constructor, so setters called before onCreate already reach it.
     */
    final AlertController alertController;

    protected BaseAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        alertController = new AlertController(getContext(), this, getWindow());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Sets both the window title and the controller's title.
        alertController.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        alertController.setMessage(message);
    }

    public void setButton(int whichButton, CharSequence text, OnClickListener listener, boolean dismissWhenClick) {
        alertController.setButton(whichButton, text, listener, null, dismissWhenClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the superclass setup is done before the controller's
        // content goes in.
        alertController.installContent();
    }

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

    @Override
    @Deprecated
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees each key first; if it returns true the event is consumed and the
        // default handling is skipped.
        if (alertController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (alertController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Creates Content View.
     */
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Default is no content view; subclasses override this.
        return null;
    }

    /**
     * Notify Content View created.
     */
    protected void onViewCreated(View view) {
    }

    /**
     * Creates Custom View.
     */
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        // Default is no custom view; EditTextDialog and LoadingDialog override this.
        return null;
    }

    /**
     * Notify Custom View created.
     */
    protected void onCustomViewCreated(View view) {
    }
}
