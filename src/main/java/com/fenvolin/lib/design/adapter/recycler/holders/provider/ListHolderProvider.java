package com.fenvolin.lib.design.adapter.recycler.holders.provider;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;

/**
 * Gives ListRecyclerAdapter the view type of each item and the holder class of each view type.
 */
public interface ListHolderProvider<Data> {
    int getViewType(int position, Data data);

    Class<? extends ItemViewHolder<? extends Data>> getHolderClass(int viewType);
}
