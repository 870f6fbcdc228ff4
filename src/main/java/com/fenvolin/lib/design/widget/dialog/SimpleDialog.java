/*
 * A plain alert dialog that adds nothing to BaseAlertDialog, together with a builder that creates
 * it.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;

public class SimpleDialog extends BaseAlertDialog {
    protected SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 简单对话框构造器。
     */
    public static final class SimpleDialogBuilder extends DialogBuilder<SimpleDialogBuilder, SimpleDialog> {


        /**
         * DialogBuilder.create() calls this to get the bare dialog before applying the params.
         */
        @Override
        protected SimpleDialog createDialog() {
            return newDialog();
        }

        /**
         * Ctor
         */
        public SimpleDialogBuilder(Context context) {
            super(context);
        }

        protected SimpleDialog newDialog() {
            return new SimpleDialog(params.context, themeResId);
        }

        /**
         * Stores the title in the shared params, and create() later applies it to the dialog's
         * controller.
         */
        public SimpleDialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }
    }
}
