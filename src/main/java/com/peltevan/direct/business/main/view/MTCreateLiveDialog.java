/*
 * Shows a bottom dialog for choosing how to start a live session: cancel, create, test create or
 * knowledge-pay create. A caller builds it with newInstance, may call setMode and setListener
 * before the view is created, then shows it. onCreateView wires each of the four options the same
 * way: log a click through AnalyticsUtil, notify the listener if one is set, then close the
 * dialog. mMode decides which options stay visible and is sent with every analytics event.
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

import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.ViewHelper;
import com.peltevan.direct.business.pushflow.widget.MTBaseBottomDialog;
import com.peltevan.direct.library.util.AnalyticsUtil;

import java.util.Map;

public class MTCreateLiveDialog extends MTBaseBottomDialog{

    private CreateLiveListener listener;
    /**
     * Read only in onCreateView: 1 (the default) hides knowledge-pay create, 2 hides create and
     * test create, and any other value leaves all four options visible.
     */
    private int mMode = 1;
    /**
     * Attaches an empty argument Bundle; mode and listener are supplied afterwards through the
     * setters.
     */
    public static MTCreateLiveDialog newInstance(){

        Bundle args = new Bundle();

        MTCreateLiveDialog dialog = new MTCreateLiveDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager wmManager = c().getWindow().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(outMetrics);

        // Anchors the window to the bottom at full width and content height, and clears the
        // background so only the inflated layout is drawn.
        Window win = c().getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requested before the view is returned, since Android requires window features to be
        // requested before content is added.
        c().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View root = inflater.inflate(R.layout.live_create_dialog,container,false);
        ViewHelper.initRootView(root);

        AnalyticsUtil.trackView(this, "", buildParams());

        // Every option handler keeps the same order: log the click, notify the listener when one
        // is set, then close; with no listener the tap still closes the dialog.
        root.findViewById(R.id.dialog_create_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.trackClick(MTCreateLiveDialog.this, "",
                        "", buildParams());
                if(listener != null) {
                    listener.onCancel();
                }
                closeDialog(root);
            }
        });
        View mLayoutCreate = root.findViewById(R.id.create_layout);
        mLayoutCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.trackClick(MTCreateLiveDialog.this, "",
                        "", buildParams());
                if(listener != null) {
                    listener.onCreateLive();
                }
                closeDialog(root);
            }
        });
        View mLayoutTestCreate = root.findViewById(R.id.test_create_layout);
        mLayoutTestCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.trackClick(MTCreateLiveDialog.this, "",
                        "", buildParams());
                if(listener != null) {
                    listener.onTestCreate();
                }
                closeDialog(root);
            }
        });
        View mLayoutKnowledgePayCreate = root.findViewById(R.id.knowledge_pay_create_layout);
        mLayoutKnowledgePayCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.trackClick(MTCreateLiveDialog.this, "",
                        "", buildParams());
                if(listener != null) {
                    listener.onKnowledgePayCreate();
                }
                closeDialog(root);
            }
        });

        // Visibility is set only here, so setMode calls made after the view exists do not change
        // the layout. Example: mode 2 leaves only cancel and knowledge-pay create visible.
        if (mMode == 1) {
            mLayoutKnowledgePayCreate.setVisibility(View.GONE);
        }

        if (mMode == 2) {
            mLayoutCreate.setVisibility(View.GONE);
            mLayoutTestCreate.setVisibility(View.GONE);
        }

        return root;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Builds a fresh map for each event and adds the mode, so a click logs the mode in effect when
     * it is tapped.
     */
    private Map<String, Object> buildParams(){
        Map<String, Object> map = AnalyticsUtil.createParams();
        map.put("", mMode);
        return map;
    }

    public void setListener(CreateLiveListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one of these methods runs per tap, before the dialog closes.
     */
    public interface CreateLiveListener{
        void onCancel();
        void onCreateLive();
        void onTestCreate();
        void onKnowledgePayCreate();
    }
}
