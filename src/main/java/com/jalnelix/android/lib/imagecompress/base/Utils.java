/*
 * Copies a collection into a new ArrayList, dropping null items; a null collection gives an empty
 * list.
 */
package com.jalnelix.android.lib.imagecompress.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Utils {

    public static <T> List<T> getSnapshot(Collection<T> from) {
        if (from == null) {
            return new ArrayList<T>();
        }
        List<T> snapshot = new ArrayList<T>(from.size());
        for (T item : from) {
            if (item != null) {
                snapshot.add(item);
            }
        }
        return snapshot;
    }
}
