/*
 * Turns a click on a child row into a call to a child listener. The holder asks the group data
 * provider of its adapter to split its flat item position into a group index and a child index,
 * then passes both indexes and both data items. The adapter must have been set through
 * onViewCreated, and the item position must have been set, before a click arrives.
 */
package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.GroupRecyclerAdapter;
import com.fenvolin.lib.design.adapter.recycler.group.GroupDataProvider;

/**
 * Holder of a child row; clicks go to the adapter's child listeners with the group and the child.
 */
public abstract class ChildViewHolder<G, C> extends AbsViewHolder {

    public ChildViewHolder(Context context, RecyclerView recyclerView, int layoutResId) {
        super(context, recyclerView, layoutResId);
    }

    /**
     * The stored adapter is cast to GroupRecyclerAdapter, so any other adapter type fails with
     * ClassCastException.
     */
    private GroupDataProvider<G, C> getDataProvider() {
        return this.<GroupRecyclerAdapter>getAdapter(GroupRecyclerAdapter.class).getDataProvider();
    }

    public final void onItemClick(GroupRecyclerAdapter.ChildClickListener<G, C> listener) {
        // The lookup runs before the null check, so it happens even when no listener is given.
        GroupDataProvider.GroupPosition p = getDataProvider().getGroupInfo(getItemPosition());
        if (listener != null) {
            listener.onChildClick(getItemPosition(), p.groupPosition, getDataProvider().getGroup(p.groupPosition),
                    p.childPosition, getDataProvider().getChild(p.groupPosition, p.childPosition));
        }
    }

    public final boolean onItemLongClick(GroupRecyclerAdapter.ChildLongClickListener<G, C> listener) {
        GroupDataProvider.GroupPosition p = getDataProvider().getGroupInfo(getItemPosition());
        // The && stops at a null listener, which gives false with no lookup of group or child.
        return listener != null && listener.onChildLongClick(getItemPosition(), p.groupPosition,
                getDataProvider().getGroup(p.groupPosition), p.childPosition,
                getDataProvider().getChild(p.groupPosition, p.childPosition));
    }

    /**
     * The int overloads do nothing, so clicks are handled only through the listener overloads
     * above.
     */
    @Override
    public void onItemClick(int position) {
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }
}
