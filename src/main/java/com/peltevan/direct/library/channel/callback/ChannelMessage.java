/*
 * Fluent message value passed between channels and listeners: each setter returns this for
 * chaining, and content and group id read back as "" when null or empty.
 */
package com.peltevan.direct.library.channel.callback;

import android.text.TextUtils;

public class ChannelMessage {

    String channel = "";

    String content;

    String groupId;

    String fromUserId;

    public String getContent() {
        return TextUtils.isEmpty(content) ? "" : content;
    }

    public ChannelMessage setContent(String content) {
        this.content = content;
        return this;
    }

    public String getGroupId() {
        return TextUtils.isEmpty(groupId) ? "" : groupId;
    }

    public ChannelMessage setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public ChannelMessage setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
        return this;
    }

    public String getChannel() {
        // channel is returned unchanged, so a null set through setChannel comes back null despite
        // the "" default.
        return channel;
    }

    public ChannelMessage setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
