/*
 * Shows the comment blacklist web page in a bottom dialog at 80% of screen height. The layout
 * contains a child web-view fragment with the id fragment_webview. onCreateView finds that
 * fragment through the child fragment manager and starts the URL from PushFlowHelper, rounds the
 * corners of the web container, and wires the cancel row. show does nothing when the given manager
 * already holds an added fragment with that id. onDestroy removes such a fragment from the parent
 * manager.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.util.PushFlowHelper;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;

public class BlacklistDialogFragment extends BaseBottomDialog {

    /**
     * Kept as a field so the cancel click listener can hand the same view to hideKeyboard and
     * dismissDialog.
     */
    private View rootView;

    @Override
    public void show(FragmentManager manager, String tag) {
        //防止重复弹出
        Fragment oldFragment = manager.findFragmentById(R.id.fragment_webview);
        // Both conditions must hold: a fragment found under that id but not yet added does not
        // block showing.
        if (oldFragment != null && oldFragment.isAdded()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager manager = window.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;//强制为屏幕宽度
        // Uses the default display's pixel height; a 2400 px screen gives (int) (2400 * 0.8) =
        // 1920 px.
        attributes.height = (int) (height * 0.8);//动态获取屏幕高度
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.live_bottom_dialog_blacklist, container, false);
        DialogStyler.styleView(rootView);

        // Starts loading the page right after inflation, before the view is returned to the
        // dialog.
        initH5(rootView);

        LinearLayout cancelLayout = rootView.findViewById(R.id.dialog_blacklist_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The soft keyboard is hidden first, then the dialog is dismissed and the styling
                // restored.
                UiUtils.hideKeyboard(getActivity(),rootView);
                dismissDialog(rootView);
            }
        });

        //设置圆角
        View view = rootView.findViewById(R.id.webview_layout);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Covers the whole view at its current size; the corner radius of 16 is in pixels,
                // not dp.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 16);
            }
        });
        // 设置显示边界为outline
        view.setClipToOutline(true);
        return rootView;
    }

    private void initH5(View rootView){
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        webViewFragment.startLoadUrl(PushFlowHelper.getCommentBlacklistUrl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looks up the web-view id in the parent fragment manager, not the child manager used by
        // initH5, and removes any match in a new transaction.
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        if (webViewFragment != null) {
            getFragmentManager().beginTransaction().remove(webViewFragment).commit();
        }
    }
}
