/*
 * Reports the item count, treating a null list as empty.
 */
package com.fenvolin.lib.design.adapter.recycler.data;

import java.util.List;

public abstract class SizedDataSource<T> {

    private List<T> items;

    public int size() {
        return items == null ? 0: items.size();
    }
}
