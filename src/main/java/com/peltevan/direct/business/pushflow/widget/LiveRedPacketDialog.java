/*
 * Shows a bottom panel at 90% of display height that hosts a web fragment loading a red-packet
 * creation page, with the URL built by PushFlowHelper from the liveId and liveStatus values. show
 * does nothing when the given manager already has an added fragment with the fragment_webview id.
 * In onCreateView, the cancel area hides the keyboard and then dismisses the panel, and the web
 * container is clipped to a rounded outline. onDestroy removes the web fragment, and reloadContent
 * dismisses the panel through the same stored view.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.util.PushFlowHelper;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;

public class LiveRedPacketDialog extends BaseBottomDialog {

    /**
     * Set when the layout is inflated; the cancel listener and reloadContent both pass it to
     * dismissDialog, so it is null before onCreateView.
     */
    private View redPacketView;
    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment f = manager.findFragmentById(R.id.fragment_webview);
        if (f == null || !f.isAdded()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 2000 px tall display gives an 1800 px panel; the computed width is not
        // used because the panel fills the width.
        params.height = (int) (height * 0.9);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        redPacketView = inflater.inflate(R.layout.live_bottom_dialog_redpacket, container, false);
        DialogStyler.styleView(redPacketView);
        MTBaseWebViewFragment webview = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        // Concatenating with "" turns both values into strings, so a liveId of 42 is passed as
        // "42".
        String url = PushFlowHelper.getCreateRedpacketUrl(liveId + "", liveStatus + "");
        webview.startLoadUrl(url);
        LinearLayout cancelLayout = redPacketView.findViewById(R.id.dialog_redpacket_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismissal so that one raised inside the page does
                // not stay on screen after the panel closes.
                UiUtils.hideKeyboard(getActivity(), redPacketView);
                dismissDialog(redPacketView);
            }
        });
        View viewOutline = redPacketView.findViewById(R.id.webview_layout);
        // The outline follows the view's current size with a 16 px corner radius; setClipToOutline
        // is what makes the content, including the web page, actually clip to it.
        viewOutline.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 16f);
            }
        });
        viewOutline.setClipToOutline(true);

        return redPacketView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike the lookup in onCreateView, this one goes through the manager that holds this
        // dialog and removes the fragment with a plain commit.
        MTBaseWebViewFragment webview = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        if (webview != null) {
            getFragmentManager().beginTransaction().remove(webview).commit();
        }
    }

    /**
     * Only the panel is dismissed, through the view stored at inflation; no page is loaded again
     * here.
     */
    public void reloadContent() {
        dismissDialog(redPacketView);
    }
}
