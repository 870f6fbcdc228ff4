/*
 * Holder for one data item of a ListRecyclerAdapter: each bind, click, long click and message
 * reads the item afresh from the adapter at this holder's current position and hands it to typed
 * hooks. Click paths give an external listener first refusal, while the position-only callbacks
 * throw. setDragView and startDrag hand the holder to the adapter's drag helper when one is set.
 */
package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;

import java.util.List;

public abstract class ItemViewHolder<Data> extends AbsViewHolder {

    public ItemViewHolder(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    protected ItemViewHolder(Context context, RecyclerView recyclerView, int viewType) {
        super(context, recyclerView, viewType);
    }

    @SuppressWarnings("unused")
    protected ItemViewHolder(Context context, RecyclerView recyclerView, View itemView) {
        super(context, recyclerView, itemView);
    }

    @Override
    public final void onBindViewHolder(int position) {
        // Final, so subclasses bind only through the typed overload.
        onBindViewHolder(position, getData());
    }

    private Data getData() {
        // The cast is unchecked; a wrong item type surfaces as ClassCastException where the value
        // is used.
        return (Data) this.<ListRecyclerAdapter>getAdapter(ListRecyclerAdapter.class).getItem(getItemPosition());
    }

    protected final List<Data> getDataSet() {
        return (List<Data>) this.<ListRecyclerAdapter>getAdapter(ListRecyclerAdapter.class).getItems();
    }

    public final void onItemClick(ListRecyclerAdapter.ItemClickListener listener) {
        int position = getItemPosition();
        Data data = getData();
        // A listener returning true consumes the click and the holder's own onItemClick is
        // skipped.
        if (listener != null && listener.onItemClick(position, data)) {
            return;
        }
        onItemClick(position, data);
    }

    public final boolean onItemLongClick(ListRecyclerAdapter.ItemLongClickListener listener) {
        int position = getItemPosition();
        Data data = getData();
        // Same rule as clicks: the listener's true wins, else the holder's own result is returned.
        if (listener != null && listener.onItemLongClick(position, data)) {
            return true;
        }
        return onItemLongClick(position, data);
    }

    /**
     * 绑定数据
     */
    protected abstract void onBindViewHolder(int position, Data data);

    /**
     * 点击回调
     */
    protected void onItemClick(int position, Data data) {

    }

    /**
     * 长按回调
     */
    protected boolean onItemLongClick(int position, Data data) {
        return false;
    }

    /**
     * 不要了
     */
    @Override
    @Deprecated
    public final void onItemClick(int position) {
        // Always throws, so any caller still on the position-only callback fails at once instead
        // of skipping the typed one.
        throw new RuntimeException("不用这个了");
    }

    /**
     * 不要了
     */
    @Override
    @Deprecated
    public final boolean onItemLongClick(int position) {
        throw new RuntimeException("不用这个了");
    }

    @SuppressWarnings("unused")
    public final void sendMessage(String msg) {
        // Sends with no extra bundle.
        sendMessage(msg, null);
    }

    /**
     * 向外分发消息
     *
     * @param message 消息
     * @param bundle  附加数据
     */
    @SuppressWarnings("unused")
    public final void sendMessage(String message, Bundle bundle) {
        this.<ListRecyclerAdapter>getAdapter(ListRecyclerAdapter.class).dispatchMessage(
                message, getItemPosition(), getData(), bundle);
    }

    /**
     * Created on first setDragView and shared by every drag view of this holder.
     */
    private View.OnTouchListener mDragTouchListener;

    @SuppressWarnings("unused")
    protected final void setDragView(View view) {
        if (mDragTouchListener == null)
            mDragTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Starts the drag on touch down and returns false so the view still gets its
                    // own touch handling.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        startDrag();
                    }
                    return false;
                }
            };
        view.setOnTouchListener(mDragTouchListener);
    }

    @SuppressWarnings("unused")
    protected final void startDrag() {
        final ListRecyclerAdapter adapter = this.<ListRecyclerAdapter>getAdapter(ListRecyclerAdapter.class);
        // With no drag helper set, the call does nothing.
        if (adapter.getDragHelper() != null)
            adapter.getDragHelper().startDrag(this);
    }
}
