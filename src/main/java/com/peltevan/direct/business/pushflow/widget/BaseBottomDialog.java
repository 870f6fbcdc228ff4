/*
 * Shared base for the bottom dialogs. It holds the live id, the status and an optional tag that
 * callers set before showing, which subclasses read to build their content. It also dismisses the
 * dialog while restoring the DialogStyler view styling.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.peltevan.direct.business.pushflow.util.DialogStyler;

public class BaseBottomDialog extends DialogFragment {

    protected long liveId;
    protected int liveStatus;

    protected String tag;

    public void setLiveInfo(long liveId,int liveStatus){
        this.liveId = liveId;
        this.liveStatus = liveStatus;
    }

    public void setLiveInfoWithTag(long liveId,int liveStatus,String tag){
        this.liveId = liveId;
        this.liveStatus = liveStatus;
        this.tag = tag;
    }

    public void dismissDialog(View contentView){
        getDialog().dismiss();
        DialogStyler.restoreView(contentView);
    }

}
