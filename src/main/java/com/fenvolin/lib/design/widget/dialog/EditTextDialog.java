/*
 * A single-input alert dialog whose custom view is an EditText layout, configured in
 * onCustomViewCreated from fields that EditTextDialogBuilder copies into the dialog. buildDialog
 * fills those fields right after the dialog is created, before it can be shown. Optional listeners
 * receive the EditText, and also the root of an extra layout inflated into a ViewStub.
 * getInputText reads the live field once it exists and the preset text before that.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import com.fenvolin.lib.design.R;

/**
 * 带EditText的对话框.
 */
public class EditTextDialog extends BaseAlertDialog {

    private CharSequence hint;
    private CharSequence text;
    private boolean singleLine = true;
    /**
     * -1 marks a limit as unset, so no min or max line count is applied.
     */
    private int minLines = -1, maxLines = -1;
    private boolean selectAll;
    private EditTextDialogBuilder.EditTextInflatedListener editTextListener;
    private EditTextDialogBuilder.ViewInflatedListener viewListener;
    /**
     * 0 means no extra layout.
     */
    private int layoutResId; // 扩展内容区域

    protected EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.zzkl_layout_edit_text_content, container, false);
    }

    @Override
    protected void onCustomViewCreated(View view) {
        super.onCustomViewCreated(view);

        editText = view.findViewById(R.id.edit_text);
        EditText editText = view.findViewById(R.id.edit_text);
        editText.setHint(hint);
        editText.setText(text);
        // Multi-line mode applies only the limits that are set; single-line mode ignores both.
        if (!singleLine) {
            if (minLines > -1) {
                editText.setMinLines(minLines);
            }
            if (maxLines > -1) {
                editText.setMaxLines(maxLines);
            }
        } else {
            editText.setSingleLine(singleLine);
        }

        // Example: with text "abc", selectAll selects 0 to 3; otherwise the cursor sits at 3,
        // after the text.
        if (selectAll) {
            editText.setSelection(0, editText.length());
        } else {
            editText.setSelection(editText.length());
        }

        // Called after hint, text, lines and selection are set, so the listener can override any
        // of them.
        if (editTextListener != null) {
            editTextListener.onEditTextInflated(this, editText);
        }

        // The ViewStub is inflated only for a non-zero layout, and the listener gets the inflated
        // root that replaces the stub.
        if (layoutResId != 0) {
            ViewStub stub = view.findViewById(R.id.customView);
            stub.setLayoutResource(layoutResId);
            View inflatedView = stub.inflate();
            if (viewListener != null) {
                viewListener.onViewInflated(this, inflatedView);
            }
        }
    }

    /**
     * Extends the raw DialogBuilder, so inherited setters return the raw type, while setTitle and
     * setText here return this builder for chaining.
     */
    public static final class EditTextDialogBuilder extends DialogBuilder {

        @Override
        protected BaseAlertDialog createDialog() {
            return newDialog();
        }

        @Override
        public BaseAlertDialog create() {
            // Because create() is overridden, the show() inherited from DialogBuilder also goes
            // through buildDialog and copies the fields.
            return buildDialog();
        }

        public EditTextDialogBuilder(Context context) {
            super(context);
        }

        protected EditTextDialog newDialog() {
            return new EditTextDialog(params.context, themeResId);
        }

        private CharSequence hint;
        private CharSequence text;
        /**
         * Defaults to false and buildDialog copies it, so a dialog made by the builder is
         * multi-line even though the dialog's own default is true.
         */
        private boolean singleLine;
        private int minLines = -1, maxLines = -1;
        private boolean selectAll;
        private EditTextInflatedListener editTextListener;
        private ViewInflatedListener viewListener;
        private int layoutResId; // 扩展内容区域

        public EditTextDialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public EditTextDialogBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public EditTextDialog buildDialog() {
            // super.create() calls createDialog, which returns the EditTextDialog from newDialog,
            // so the cast holds.
            EditTextDialog dialog = (EditTextDialog) super.create();
            dialog.hint = this.hint;
            dialog.text = this.text;
            dialog.singleLine = this.singleLine;
            dialog.minLines = this.minLines;
            dialog.maxLines = this.maxLines;
            dialog.selectAll = this.selectAll;
            dialog.editTextListener = editTextListener;
            dialog.viewListener = viewListener;
            dialog.layoutResId = layoutResId;
            return dialog;
        }

        /**
         * 扩展内容区域视图加载监听器
         */
        public interface ViewInflatedListener {
            /**
             * @param customView add in container
             * @see EditTextDialog#onCustomViewCreated(View)
             */
            void onViewInflated(Dialog dialog, View customView);
        }

        /**
         * EditText 加载监听器.
         */
        public interface EditTextInflatedListener {
            /**
             * @see EditTextDialog#onCustomViewCreated(View)
             */
            void onEditTextInflated(Dialog dialog, EditText editText);
        }
    }

    /**
     * Null until the custom view has been created.
     */
    public EditText getEditText() {
        return editText;
    }

    private EditText editText;

    public String getInputText() {
        // Before the view exists the preset text is returned, or null if none was set.
        if (getEditText() == null) {
            return text != null ? text.toString() : null;
        } else {
            return getEditText().getText().toString();
        }
    }
}
