/*
 * Splash screen that, after each resume, waits two seconds, opens the main or login page depending
 * on login state, and finishes. mPendingRoute names the one task that may route. Each resume
 * replaces it and each pause clears it, so an older queued task, or one whose activity paused,
 * returns without routing.
 */
package com.peltevan.direct.business.launch;

import android.os.Bundle;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.library.librarybase.util.PageRouter;

import com.peltevan.direct.R;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;

public class WDLiveSplashActivity extends MTBaseActivity {

    private static Logger logger = LoggerFactory.getLogger(WDLiveSplashActivity.class.getSimpleName());

    /**
     * Identity token for the latest queued route task. It is null when no task may route.
     */
    private Runnable mPendingRoute;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isNeedAppbar() {
        return false;
    }

    /**
     * This runs on every resume; only the task queued by the latest resume, while still resumed, routes.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPendingRoute = new Runnable() {
            @Override
            public void run() {
                if (mPendingRoute != this) {
                    return;
                }
                // Cleared before routing, so a later pause or resume does not mistake this
                // finished task for a pending one.
                mPendingRoute = null;
                if (AppConfig.isLoggedIn()) {
                    PageRouter.openPage(WDLiveSplashActivity.this, "MTLiveMainPage");
                } else {
                    PageRouter.openPage(WDLiveSplashActivity.this, "MTLiveLoginEntracePage");
                }
                finish();
            }
        };
        UiUtils.runDelayed(mPendingRoute, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A task already queued is not removed from UiUtils's queue. It simply finds the field
        // changed and returns when it fires.
        mPendingRoute = null;
    }
}
