/*
 * Turns a click on a group row into a call to a group listener. The holder maps its flat item
 * position to a group index through the data provider of its adapter, then passes the group and
 * its children. As with child rows, onViewCreated and setItemPosition must have run before a
 * click.
 */
package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.GroupRecyclerAdapter;
import com.fenvolin.lib.design.adapter.recycler.group.GroupDataProvider;

/**
 * Holder of a group row; clicks go to the adapter's group listeners with the group and its
 * children.
 */
public abstract class GroupViewHolder<G, C> extends AbsViewHolder {

    public GroupViewHolder(Context context, RecyclerView recyclerView, int layoutResId) {
        super(context, recyclerView, layoutResId);
    }

    /**
     * The stored adapter must be a GroupRecyclerAdapter, or the cast throws ClassCastException.
     */
    private GroupDataProvider<G, C> getDataProvider() {
        return this.<GroupRecyclerAdapter>getAdapter(GroupRecyclerAdapter.class).getDataProvider();
    }

    public final void onItemClick(GroupRecyclerAdapter.GroupClickListener<G, C> listener) {
        // Only groupPosition is read from the lookup; the child index in the result is not used
        // for a group row.
        int groupPosition = getDataProvider().getGroupInfo(getItemPosition()).groupPosition;
        if (listener != null) {
            listener.onGroupClick(getItemPosition(), groupPosition, getDataProvider().getGroup(groupPosition),
                    getDataProvider().getChildren(groupPosition));
        }
    }

    public final boolean onItemLongClick(GroupRecyclerAdapter.GroupLongClickListener<G, C> listener) {
        int groupPosition = getDataProvider().getGroupInfo(getItemPosition()).groupPosition;
        // A null listener gives false before the provider is asked for anything.
        return listener != null && listener.onGroupLongClick(getItemPosition(), groupPosition,
                getDataProvider().getGroup(groupPosition), getDataProvider().getChildren(groupPosition));
    }

    /**
     * No-ops; group clicks go through the listener overloads instead.
     */
    @Override
    public void onItemClick(int position) {
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }
}
