/*
 * Bottom dialog, 80% of screen height, that hosts a web view fragment loading the page from
 * LiveUrlHelper.getBlackListUrl. onCreateView finds the fragment with id fragment_webview through
 * getFragmentManager and starts the load. onDestroy hands that fragment to a transaction on the
 * same manager. The override of a calls the superclass only while no added fragment with that id
 * exists. The cancel row hides the soft keyboard and then closes the dialog.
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

import com.fenvolin.lib.util.common.KeyboardUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.helper.LiveUrlHelper;
import com.peltevan.direct.business.pushflow.helper.ViewHelper;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;

public class MTBlackListDialog extends MTBaseBottomDialog {

    /**
     * Kept as a field so the cancel handler can pass the same view to KeyboardUtils and
     * closeDialog.
     */
    private View rootView;

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment that is found and added causes the call to be dropped. A missing one, or one
        // that is not added, lets it through.
        Fragment oldFragment = manager.findFragmentById(R.id.fragment_webview);
        if (oldFragment == null || !oldFragment.isAdded()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager wm = window.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWdith = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Uses the default display's pixel height; for example, heightPixels of 2340 yields 1872.
        int bottomHeight = (int) (screenHeight * 0.8);

        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = bottomHeight;

        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.live_bottom_dialog_blacklist, container, false);

        ViewHelper.onViewCreated(rootView);

        // Requires that a fragment with id fragment_webview is already registered when the view is
        // created, since startLoadUrl is called on the result directly.
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        webViewFragment.startLoadUrl(LiveUrlHelper.getBlackListUrl());

        LinearLayout cancel = rootView.findViewById(R.id.dialog_blacklist_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(getActivity(), rootView);
                closeDialog(rootView);
            }
        });

        View webviewFragment = rootView.findViewById(R.id.webview_layout);
        // Clips the web view container to a rounded rectangle of its current size with a 16 px
        // corner radius.
        webviewFragment.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,0,
                        view.getWidth(), view.getHeight(), 16f);
            }
        });
        // The outline provider only affects drawing once clipToOutline is enabled.
        webviewFragment.setClipToOutline(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is looked up again at destruction, and the null check skips the transaction
        // when none is registered.
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        if (webViewFragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(webViewFragment)
                    .commit();
        }
    }
}
