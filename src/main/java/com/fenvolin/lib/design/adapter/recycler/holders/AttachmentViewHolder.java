/*
 * Base holder for header and footer views: its three constructors forward to AbsViewHolder, and
 * its bind and click callbacks do nothing, with long click returning false.
 */
package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AttachmentViewHolder extends AbsViewHolder {

    public AttachmentViewHolder(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public AttachmentViewHolder(Context context, RecyclerView recyclerView, int viewType) {
        super(context, recyclerView, viewType);
    }

    /**
     * Wraps a ready View with no RecyclerView, passed as null; AttachmentGroup's blank views use
     * this.
     */
    public AttachmentViewHolder(Context context, View itemView) {
        super(context, null, itemView);
    }

    /**
     * 绑定视图
     */
    @Override
    public void onBindViewHolder(int position) {

    }

    /**
     * 点击回调
     */
    @Override
    public void onItemClick(int position) {

    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }
}
