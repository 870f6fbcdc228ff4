package com.fenvolin.lib.design.adapter.recycler.holders.provider;

import com.fenvolin.lib.design.adapter.recycler.holders.AbsViewHolder;

/**
 * Gives GroupRecyclerAdapter the view types of group and child rows and their holder classes.
 */
public interface GroupHolderProvider<G, C> {
    int getGroupViewType(int dataPosition, int groupPosition, G group);

    int getChildViewType(int dataPosition, int groupPosition, int childPosition, C child);

    Class<? extends AbsViewHolder> getGroupHolderClass(int viewType);

    Class<? extends AbsViewHolder> getChildHolderClass(int viewType);
}
