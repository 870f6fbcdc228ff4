/*
 * Base for the live-stream bottom dialogs. It stores a live id, a live status and an optional
 * extra string that subclasses read; MTCouponBottomDialog puts liveId and liveStatus into its URL.
 * closeDialog calls dismiss and then passes the root view to DialogStyler.restoreView, matching
 * the styleView call each subclass makes.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.peltevan.direct.business.pushflow.util.DialogStyler;

public class MTBaseBottomDialog extends DialogFragment {
    protected long liveId;
    protected int liveStatus;
    protected String extra;

    /**
     * The two-argument form leaves extra as it was.
     */
    public void setLiveInfo(long liveId, int liveStatus) {
        this.liveId = liveId;
        this.liveStatus = liveStatus;
    }

    public void setLiveInfo(long liveId, int liveStatus, String extra) {
        this.liveId = liveId;
        this.liveStatus = liveStatus;
        this.extra = extra;
    }

    public void closeDialog(View rootView) {
        getDialog().dismiss();

        DialogStyler.restoreView(rootView);
    }
}
