/*
 * Describes the GETUI_PLUS channel with notification-type delivery. Its open, close and tag
 * methods have no effect.
 */
package com.fenvolin.lib.gtpush;

import android.content.Context;

import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;

import java.util.List;

public class GetuiPlusPushChannel implements IPushChannel {

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.GETUI_PLUS;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_NOTIFICATION;
    }

    @Override
    public void open(Context context) {

    }

    public void close(Context context) {

    }

    public List<String> getRegisterTags(Context context) {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public void setTags(Context context, List<String> tags) {

    }

    @Override
    public void deleteTags(Context context, List<String> tags) {

    }
}
