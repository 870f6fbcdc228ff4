/*
 * Shows a red-packet info page in an embedded web view fragment inside a bottom sheet that is full
 * width and 0.9 of the screen height. show() skips opening when an added instance already hosts an
 * added web view fragment. onCreateView loads a URL built from liveId, liveStatus and tag into
 * that fragment and rounds the corners of its container. onDestroy removes the fragment through
 * the fragment manager.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.util.PushFlowHelper;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;

public class RedPacketInfoDialog extends BaseBottomDialog {

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Only calls through when no red packet dialog in the manager holds an added
        // R.id.fragment_webview. A repeat request while the embedded web view is still attached is
        // silently dropped.
        for (Fragment dialog : manager.getFragments()) {
            // Checks every fragment in the manager, not only one with the given tag.
            if (dialog instanceof RedPacketInfoDialog && dialog.isAdded()) {
                Fragment fragment = dialog.getChildFragmentManager().findFragmentById(R.id.fragment_webview);
                if (fragment != null && fragment.isAdded()) {
                    return;
                }
            }
        }
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager windowManager = window.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Measures the default display so the height can be scaled; the width is applied as
        // MATCH_PARENT instead.
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        //dialog的宽度为屏幕宽度
        int width = outMetrics.widthPixels;
        //dialog的高度为屏幕高度的 0.9
        int height = outMetrics.heightPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The cast truncates; a 2340 px tall display gives 2106, and 2345 gives 2110.5, stored as
        // 2110.
        params.height = (int) (height * 0.9);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog默认的titleBar(会默认加上一个透明的背景)
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.live_bottom_dialog_redpacket_info, container, false);
        DialogStyler.styleView(root);
        // Uses the same child lookup by R.id.fragment_webview that show() relies on to detect an
        // open instance.
        MTBaseWebViewFragment mFragment = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);

        // liveId and liveStatus are turned into strings by concatenation with an empty string
        // before being passed on.
        String url = PushFlowHelper.getRedpacketInfoUrl(liveId + "", liveStatus + "", tag);
        mFragment.startLoadUrl(url);

        LinearLayout cancelTV = root.findViewById(R.id.dialog_redpacket_cancel);
        cancelTV.setOnClickListener(v -> {
            // Hides the soft keyboard for root before dismissing, so an input focused in the page
            // does not leave it showing.
            UiUtils.hideKeyboard(getActivity(), root);
            dismissDialog(root);
        });
        View view = root.findViewById(R.id.webview_layout);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Clips the web view container to a rectangle with corner radius 16 in pixels,
                // sized to the view's current bounds.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 16);
            }
        });
        view.setClipToOutline(true);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the embedded fragment here frees R.id.fragment_webview, so the check in show()
        // lets the dialog open again next time.
        MTBaseWebViewFragment mFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        if (mFragment != null) {
            getFragmentManager().beginTransaction().remove(mFragment).commit();
        }
    }
}
