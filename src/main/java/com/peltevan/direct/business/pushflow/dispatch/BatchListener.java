package com.peltevan.direct.business.pushflow.dispatch;

import com.peltevan.direct.business.pushflow.module.MTMsgItem;

import java.util.ArrayList;

/**
 * Receives output from MessageBatcher and PushMessageQueue, called on their worker threads rather
 * than the main thread.
 */
public interface BatchListener {
    /**
     * One merged batch of a single tracked type; each item's mergeNum carries the count merged
     * into it.
     */
    void onBatch(ArrayList<MTMsgItem> items);

    /**
     * Items whose type is not in the type index, passed through without merging.
     */
    void onFlush(ArrayList<MTMsgItem> items);

    /**
     * Called with the group id of a message that belongs to another group.
     */
    void onMessage(String groupId);
}
