package com.peltevan.direct.business.launch;

import android.os.Bundle;

import lib.foundation.android.common.util.ThreadUtil;
import lib.foundation.framework.log.Logger;
import lib.foundation.framework.log.LoggerFactory;
import lib.live.app.base.router.core.EnvHelper;
import lib.live.app.config.EnvConfig;

import com.peltevan.direct.R;
import com.peltevan.direct.library.librarybase.ui.activity.WDLiveBaseActivity;

public class WDLiveSplashActivity extends WDLiveBaseActivity {

    private static Logger logger = LoggerFactory.getLogger(WDLiveSplashActivity.class.getSimpleName());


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
     * This runs on every resume, so each resume queues another delayed routing task.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After 2 seconds it routes to main if logged in, otherwise to login. It then finishes so
        // Back skips the splash screen.
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (EnvConfig.isLoggedIn()) {
                    EnvHelper.open(WDLiveSplashActivity.this, "WDLiveMain");
                } else {
                    EnvHelper.open(WDLiveSplashActivity.this, "WDLiveLoginEntrace");
                }
                finish();
            }
        }, 2000);
    }
}
