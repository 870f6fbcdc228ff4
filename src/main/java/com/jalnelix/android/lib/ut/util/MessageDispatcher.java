/*
 * Singleton that forwards string messages to every registered Callback, but only in a debuggable
 * app and only for ids held in enabledIds.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashSet;
import java.util.Set;

public class MessageDispatcher {

    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    /**
     * Plain HashSets: not synchronized, and listeners are called in no fixed order.
     */
    private Set<Callback> listeners = new HashSet<>();
    private Set<Integer> enabledIds = new HashSet<>();

    public static synchronized MessageDispatcher getInstance() {
        return INSTANCE;
    }

    private MessageDispatcher() {
    }

    /**
     * The debuggable check runs first, outside the try, so a failure in it reaches the caller.
     * After that, an exception from any callback stops the loop, so the remaining listeners miss
     * that message, and it is only logged.
     */
    public void dispatch(String msg, int id) {
        if (!isDebuggable()) {
            return;
        }
        try {
            if (!enabledIds.contains(id)) {
                return;
            }
            if (listeners != null && listeners.size() > 0) {
                for (Callback callback : listeners) {
                    callback.onMessage(msg);
                }
            }
        }catch (Exception e){
            Log.d("WDUT", "error" + e.toString());
        }

    }

    private boolean isDebuggable() {
        // Reads FLAG_DEBUGGABLE from the application that WDUT.getApplication() returns.
        ApplicationInfo info = WDUT.getApplication().getApplicationInfo();
        if (info == null) {
            return false;
        }
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public interface Callback {
        void onMessage(String msg);
    }
}
