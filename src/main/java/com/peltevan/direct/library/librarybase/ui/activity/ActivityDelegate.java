/*
 * Activity-specific delegate. After the base delegate builds the view, it makes the topbar the
 * activity's support action bar and routes the topbar's navigation icon to the activity's back
 * handling.
 */
package com.peltevan.direct.library.librarybase.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevan.direct.library.librarybase.ui.BaseCompatDelegate;
import com.peltevan.direct.library.librarybase.ui.MTIBaseCompat;

public class ActivityDelegate extends BaseCompatDelegate {

    private final MTBaseCompatActivity activity;

    ActivityDelegate(MTBaseCompatActivity activity, MTIBaseCompat compat) {
        super(activity, compat);
        this.activity = activity;
    }




    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        // Skipped when the base delegate created no topbar, so no action bar or navigation
        // listener is set.
        if (getTopbar() != null) {
            this.activity.setSupportActionBar(getTopbar());
            // Set after setSupportActionBar, so this listener is the one that stays on the topbar.
            getTopbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigateBack();
                }
            });
        }
        return view;
    }

    @Override
    protected void onNavigateBack() {
        // Back navigation goes through the activity's normal back press.
        this.activity.onBackPressed();
    }

    /**
     * Activity defaults are no app bar and the page overlay on; MTBaseCompatActivity forwards its
     * own isNeedAppbar and isNeedOverlay here.
     */
    @Override
    public boolean isNeedAppbar() {
        return false;
    }

    @Override
    public boolean isNeedOverlay() {
        return true;
    }
}
