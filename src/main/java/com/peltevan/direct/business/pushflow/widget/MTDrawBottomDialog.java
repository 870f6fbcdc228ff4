/*
 * Shows a bottom sheet that loads a web page built from the inherited live id and live status into
 * the web view fragment with id fragment_webview, at 90% of the screen height with rounded,
 * clipped corners. show() returns early when that fragment is already added to the given manager.
 * onCreateView finds the fragment through getFragmentManager() right after inflating and starts
 * the load. onDestroy looks the fragment up again and, if it is still present, runs a transaction
 * on it.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.lib.android.util.KeyboardUtil;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.ViewHelper;
import com.peltevan.direct.business.pushflow.util.UrlBuilder;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;

public class MTDrawBottomDialog extends MTBaseBottomDialog {

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment that is found but not yet added does not block the show.
        Fragment fragment = manager.findFragmentById(R.id.fragment_webview);
        // 如果已添加，不再show dialog
        if (fragment!=null && fragment.isAdded()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after super.onStart(), so the dialog window exists here and can be resized.
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 90% of the display height, truncated; for example a 2000 px tall display gives
        // 1800 px.
        params.height =(int) (height*0.9);
        window.setAttributes(params);
        // A transparent window background lets the rounded outline of the content show instead of
        // the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup parent, Bundle bundle) {
        // Android requires requestWindowFeature before the window content is added, so this must
        // come before the layout is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.live_bottom_dialog_draw, parent, false);
        ViewHelper.setupView(root);
        MTBaseWebViewFragment webFragment = (MTBaseWebViewFragment)getFragmentManager().findFragmentById(R.id.fragment_webview);
        // Appending "" turns the inherited liveId and liveStatus values into the two string
        // arguments.
        String url = UrlBuilder.build(liveId + "", liveStatus + "");
        webFragment.startLoadUrl(url);

        LinearLayout cancel = (LinearLayout) root.findViewById(R.id.dialog_draw_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden through root before closeDialog, while root is still
                // attached.
                KeyboardUtil.hideSoftInput(getActivity(), root);
                closeDialog(root);

            }
        });

        final View contentLayout = root.findViewById(R.id.webview_layout);
        contentLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The 16 px radius applies to all four corners and follows the view's current
                // width and height.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 16.0F);
            }
        });
        // Without clipping to the outline, children such as the web content would still draw
        // square corners.
        contentLayout.setClipToOutline(true);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MTBaseWebViewFragment webFragment = (MTBaseWebViewFragment)getFragmentManager().findFragmentById(R.id.fragment_webview);
        // The null check covers the case where the fragment is no longer in the manager when the
        // dialog is destroyed.
        if (webFragment != null) {
            getFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
        }
    }
}
