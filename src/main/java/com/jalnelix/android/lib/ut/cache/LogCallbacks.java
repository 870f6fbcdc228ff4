/*
 * Declares the callback log stores use to report a save result.
 */
package com.jalnelix.android.lib.ut.cache;

import com.jalnelix.android.lib.ut.bean.LogEntry;

public interface LogCallbacks<T> {
    interface SaveCallback {
        void onResult(boolean success, LogEntry entry);
    }
}
