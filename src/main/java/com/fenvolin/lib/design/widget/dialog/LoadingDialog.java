/*
 * A non-cancelable loading dialog. The constructor resolves a loading theme, reads the layout and
 * message text from that theme's attributes with built-in defaults, and stores the title and
 * message until the custom view is inflated. onCustomViewCreated binds them to android.R.id.title
 * and android.R.id.message when the layout has those views, and later setters update the views
 * directly.
 */
package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.design.R;

public class LoadingDialog extends BaseAlertDialog {

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    public LoadingDialog(Context context, int themeResId) {
        // Theme id 0 from the one-argument constructor is replaced by the dialog_loading attribute
        // before the base resolves it again.
        super(context, resolveLoadingThemeId(context, themeResId));
        TypedArray ar = getContext().obtainStyledAttributes(R.styleable.zzkl_LoadingDialog);
        // Falls back to the built-in loading layout when the theme does not set the attribute.
        loadingLayoutId = ar.getResourceId(R.styleable.zzkl_LoadingDialog_dialogLayout, R.layout.zzkl_layout_loading_view);
        CharSequence loadingText = "加载中...";
        try {
            // A missing attribute yields null, in which case the default text is kept.
            CharSequence themedText = ar.getText(R.styleable.zzkl_LoadingDialog_dialogMessage);
            if (themedText != null) {
                loadingText = themedText;
            }
        } catch (Exception e) {
            // keep the default text
        }
        // Recycled only after both attributes are read, since a TypedArray cannot be used after
        // recycle.
        ar.recycle();
        // The message view does not exist yet, so this only stores the text for
        // onCustomViewCreated.
        setMessage(loadingText);
        // Neither the back key nor an outside touch cancels it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    static int resolveLoadingThemeId(Context context, int themeResId) {
        // Ids at or above 0x01000000 are used as given; smaller ones, including 0, are replaced by
        // the theme's dialog_loading attribute.
        if (themeResId >= 0x01000000) {
            return themeResId;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.dialog_loading, outValue, true);
        return outValue.resourceId;
    }

    private CharSequence title;
    private CharSequence message;
    private int loadingLayoutId;

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(loadingLayoutId, container, false);
    }

    @Override
    protected void onCustomViewCreated(View view) {
        super.onCustomViewCreated(view);
        titleView = view.findViewById(android.R.id.title);
        // Each binding is skipped when the layout lacks the view, so a custom layout may leave out
        // the title or the message.
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
        messageView = view.findViewById(android.R.id.message);
        if (message != null && messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Unlike BaseAlertDialog.setTitle, this neither calls super nor forwards to the
        // controller, so the title appears only through the custom view.
        this.title = title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    private TextView titleView;

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    private TextView messageView;
}
