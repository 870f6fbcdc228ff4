package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of the design adapters: keeps the context, the adapter that made it and the item
 * position the adapter bound last.
 */
public abstract class AbsViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private Object adapter;
    private int itemPosition = -1;

    public AbsViewHolder(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, new FrameLayout(context));
    }

    /**
     * Inflates layoutResId against the RecyclerView without attaching it.
     */
    public AbsViewHolder(Context context, RecyclerView recyclerView, int layoutResId) {
        this(context, recyclerView, LayoutInflater.from(context).inflate(layoutResId, recyclerView, false));
    }

    public AbsViewHolder(Context context, RecyclerView recyclerView, View itemView) {
        super(itemView);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Called by the adapter once the holder is created.
     */
    public void onViewCreated(View itemView, Bundle extras, Object adapter) {
        this.adapter = adapter;
        onViewCreated(itemView);
    }

    protected void onViewCreated(View itemView) {
    }

    @SuppressWarnings("unchecked")
    public <A> A getAdapter(Class<A> adapterClass) {
        return adapterClass.cast(adapter);
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public abstract void onBindViewHolder(int position);

    public abstract void onItemClick(int position);

    public abstract boolean onItemLongClick(int position);
}
