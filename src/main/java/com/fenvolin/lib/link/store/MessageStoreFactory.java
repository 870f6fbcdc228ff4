/*
 * Lazily builds one shared MessageStore and returns that same instance on every call.
 */
package com.fenvolin.lib.link.store;

import android.content.Context;

public class MessageStoreFactory {

    private static MessageStore instance;

    /**
     * Only the first caller's context is used to build the store.
     */
    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }
}
