/*
 * Login entry screen without an app bar, whose single button opens the login flow. The layout id
 * is set before super.onCreate, and the click handler is attached afterwards, once the view can be
 * found.
 */
package com.peltevan.direct.business.main.activity;

import android.os.Bundle;
import android.view.View;

import lib.common.support.log.LoggerFactory;
import lib.live.base.route.nav.ActivityNavigator;

import com.peltevan.direct.R;
import com.peltevan.direct.library.librarybase.ui.activity.WDLiveBaseActivity;

public class WDLiveLoginEntraceActivity extends WDLiveBaseActivity {

    static {
        // Requests a logger for this class name when the class loads; the returned logger is not
        // kept.
        LoggerFactory.getLogger("WDLiveLoginEntraceActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_login_entrance);
        super.onCreate(savedInstanceState);
        findViewById(R.id.to_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openLogin(WDLiveLoginEntraceActivity.this,null);
            }
        });
    }

    @Override
    public boolean isNeedAppbar() {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

}
