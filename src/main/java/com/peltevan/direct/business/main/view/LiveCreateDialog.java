/*
 * Shows a bottom-anchored sheet that offers up to three ways to create a live stream plus a cancel
 * button, and reports the choice through CreateDialogListener. The caller builds it with
 * newInstance, then calls setType and setListener before the view is built: onCreateView reads
 * type once to hide options, and each click handler reads listener when pressed. onStart then
 * stretches the window along the bottom of the screen. Every button, cancel included, notifies the
 * listener if one is set and then dismisses the sheet.
 */
package com.peltevan.direct.business.main.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.widget.BaseBottomDialog;

public class LiveCreateDialog extends BaseBottomDialog {
    private CreateDialogListener listener;
    /**
     * Selects which options onCreateView leaves visible: 1, the default, hides the knowledge-pay
     * option; 2 hides both the normal and the test create options; any other value shows all
     * three.
     */
    private int type=1;

    public static LiveCreateDialog newInstance() {
        Bundle args = new Bundle();
        LiveCreateDialog fragment = new LiveCreateDialog();
        // The arguments Bundle stays empty, because type and listener are set only through the
        // setters and are not stored in it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window attributes are set here, once the dialog and its window exist, rather than in
        // onCreateView: the window is pinned to the bottom, fills the screen width and takes its
        // height from the content.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
            //获取屏幕的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(attributes);
        // A transparent window background leaves only the inflated layout's own background showing
        // around the sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be dropped before the dialog's content is set, which is why
        // this is the first step of onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.live_create_dialog, container, false);
        DialogStyler.styleView(root);
        root.findViewById(R.id.dialog_create_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                // Cancel also goes through the listener before dismissal, so the listener hears of
                // a cancel as well as of each create choice.
                dismissDialog(root);
            }
        });
        View createLayout=root.findViewById(R.id.create_layout);
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCreateLive();
                dismissDialog(root);
            }
        });
        View testCreateLayout=root.findViewById(R.id.test_create_layout);
        testCreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCreateTestLive();
                dismissDialog(root);
            }
        });
        View knowledgePayCreateLayout=root.findViewById(R.id.knowledge_pay_create_layout);
        knowledgePayCreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCreateKnowledgePay();
                dismissDialog(root);
            }
        });
        // type is read only here, so a setType call made after the view is created has no effect
        // until the view is built again.
        if (type==1){
            knowledgePayCreateLayout.setVisibility(View.GONE);
        }
        if (type==2){
            createLayout.setVisibility(View.GONE);
            testCreateLayout.setVisibility(View.GONE);
        }
        return root;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setListener(CreateDialogListener listener) {
        this.listener = listener;
    }

    public interface CreateDialogListener {
        void onCancel();
        void onCreateLive();
        void onCreateTestLive();
        void onCreateKnowledgePay();
    }
}
