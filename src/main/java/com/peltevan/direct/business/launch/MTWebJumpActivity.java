/*
 * Routes an incoming jump and then closes itself. A "JumpFrom" extra naming PUSH passes the
 * "pushData" extra to JumpRouter. Without that extra, the intent's data URI is opened as an outer
 * link, or the activity closes at once if there is none.
 */
package com.peltevan.direct.business.launch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.businessbase.jump.JumpRouter;
import com.peltevan.direct.businessbase.jump.MTJumpFrom;

public class MTWebJumpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the platform rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_jump_activity);
        doWork();
    }

    private void doWork() {

        String jumpFrom = getIntent().getStringExtra("JumpFrom");
        if (!TextUtils.isEmpty(jumpFrom)) {

            // JumpFrom is compared with the enum constant's string form. A non-empty value naming
            // any other source routes nothing and calls no immediate finish.
            if (jumpFrom.equals(MTJumpFrom.PUSH.toString())) {
                JumpRouter.openFromPush(MTWebJumpActivity.this, getIntent().getStringExtra("pushData"));
                finish();
            }
        } else {
            String dataUrl = getIntent().getDataString();
            if (TextUtils.isEmpty(dataUrl)) {
                finish();
                return;
            } else {
                JumpRouter.openFromOuterLink(dataUrl);
                finish();
            }
        }

        // Reached on every path except the empty-data one. It is what closes the activity when
        // JumpFrom names a source other than PUSH, two seconds later.
        UiUtils.runDelayed(new Runnable() {

            @Override
            public void run() {
                finish();

            }
        }, 2000);
    }
}
