/*
 * Drives the Getui SDK through the PushManager singleton and reports itself as the GETUI channel
 * with payload delivery. open initialises the SDK and turns push on; close turns it off. setTags
 * sends tag names to the SDK, and the outcome is logged by GeTuiIntentService's set-tag handling.
 */
package com.fenvolin.lib.gtpush;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;

import java.util.ArrayList;
import java.util.List;

public class GetuiPushChannel implements IPushChannel {

    @Override
    public void open(Context context) {
        intiWeakEachServer(context);
        // initialize receives the application context, while the on/off checks use the context
        // passed in. Turning push on happens only when the SDK reports it is off.
        PushManager.getInstance().initialize(context.getApplicationContext());
        if (!PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOnPush(context);
        }
    }

    @Override
    public void setTags(Context context, List<String> tags) {
        // A null or empty list makes no SDK call.
        if (tags == null || tags.size() == 0) {
            return;
        }

        Tag[] mTags = new Tag[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            Tag t = new Tag();
            t.setName(tags.get(i));
            mTags[i] = t;
        }
        // The current time in milliseconds, as a string, serves as the serial number that comes
        // back as sn in the set-tag result.
        PushManager.getInstance().setTag(context, mTags, System.currentTimeMillis() + "");
    }

    public List<String> getRegisterTags(Context context) {
        // A new empty list on each call, unlike the null returned by the GETUI_PLUS channel.
        return new ArrayList<>();
    }

    @Override
    public void deleteTags(Context context, List<String> tags) {

    }

    public void close(Context context) {
        PushManager.getInstance().turnOffPush(context);
    }

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.GETUI;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_PAYLOAD;
    }


    private void intiWeakEachServer(Context context){
    }
}
