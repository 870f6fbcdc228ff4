/*
 * Adapts a list of data items plus attachment rows to a RecyclerView, with header attachments
 * placed before the data. For attachment positions the view type comes from the attachment list,
 * and for other positions from the item holder factory. createHolder builds the matching holder,
 * by reflection for data items, and wires up clicks. bindHolder turns adapter positions into data
 * indexes and stores them on the holder. The click handler reuses that stored index to route
 * clicks to the adapter's listeners or back to the holder.
 */
package com.fenvolin.weishop.ui.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.weishop.ui.recycler.attachment.AttachmentList;
import com.fenvolin.weishop.ui.recycler.holders.AbsViewHolder;
import com.fenvolin.weishop.ui.recycler.holders.AttachmentViewHolder;
import com.fenvolin.weishop.ui.recycler.holders.ItemViewHolder;
import com.fenvolin.weishop.ui.recycler.holders.factory.ItemHolderFactory;

import java.util.List;

/**
 * 多类型适配器<br/>
 * @param <Data> 数据类型
 */
@Deprecated
public class MultiTypeAdapter<Data> extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((AbsViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    @Deprecated
    public final int getItemCount() {
        // Data count returns 0 for a null list, and attachments are added on top: 10 items and 2
        // attachments give 12.
        return getDataCount() + attachments.getCount();
    }

    private Context context;
    private ItemHolderFactory<Data> holderFactory;
    private AttachmentList attachments;
    private List<Data> data;
    private Bundle extras;

    public MultiTypeAdapter(Context context, ItemHolderFactory<Data> holderFactory, AttachmentList attachments, List<Data> data) {
        this.context = context;
        this.holderFactory = holderFactory;
        this.attachments = attachments;
        this.data = data;
    }

    public interface OnItemClickListener<Data> {
        boolean onItemClick(int position, Data data);
    }

    public interface OnItemLongClickListener<Data> {
        boolean onItemLongClick(int position, Data data);
    }

    public interface OnItemEventListener<Data> {
        void onItemEvent(String event, int position, Data data, Bundle extra);
    }

    private OnItemClickListener<Data> clickListener;
    private OnItemLongClickListener<Data> longClickListener;
    private OnItemEventListener<Data> eventListener;

    public final Context getContext() {
        return context;
    }

    @Override
    public final int getItemViewType(int position) {
        // Attachment positions are checked first, against the data size, so the data lookup below
        // is reached only for data rows.
        if (attachments.isAttachmentPosition(position, data.size())) {
            return getAttachmentViewType(position);
        } else {
            return getDataViewType(position);
        }
    }

    protected int getAttachmentViewType(int position) {
        return attachments.getItemViewType(position, data.size());
    }

    protected int getDataViewType(int position) {
        // Shifts past the headers: with 2 headers, adapter position 5 reads data index 3, which is
        // also the index the factory sees.
        final int dataPosition = position - attachments.getHeaderCount();
        final Data item = data.get(dataPosition);
        return holderFactory.getItemViewType(dataPosition, item);
    }

    public Data getItem(int index) {
        // Returns null for a null or empty list or for an index at or past the end.
        if (data == null || data.isEmpty() || data.size() <= index) {
            return null;
        }
        return data.get(index);
    }

    public List<Data> getData() {
        return data;
    }

    public final AbsViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        AbsViewHolder holder;
        // This check decides who builds the holder, so attachment view types must not overlap the
        // factory's item view types.
        if (attachments.isAttachmentViewType(viewType)) {
            holder = attachments.createViewHolder(viewType);
        } else {
            Class<? extends ItemViewHolder<Data>> holderClass = holderFactory.getHolderClass(viewType);
            try {
                // Item holder classes need a public constructor taking exactly (Context,
                // RecyclerView); the parent is passed as the RecyclerView argument.
                holder = holderClass.getConstructor(Context.class, RecyclerView.class)
                        .newInstance(getContext(), viewGroup);
            } catch (Exception e) {
                // Errors thrown by the constructor arrive wrapped by reflection, so the underlying
                // cause is rethrown when there is one to keep the real error visible.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw new RuntimeException(cause);
                } else {
                    throw new RuntimeException(e);
                }
            }
        }
        // Runs once per holder, before any bind, with the adapter passed in. The click handler
        // registers itself on itemView, so no reference to it is kept.
        holder.onViewCreated(holder.itemView, extras, this);
        new ItemClickHandler(holder);
        return holder;
    }

    public final void bindHolder(AbsViewHolder holder, int pos) {
        int position = pos;
        // Only data rows are shifted, and attachment holders receive the raw adapter position.
        // With 2 headers, adapter position 4 binds data index 2.
        if (!attachments.isAttachmentPosition(pos, data.size()) && !data.isEmpty()) {
            position = pos - attachments.getHeaderCount();
        }
        // Stored so click handling can look the item up later without recomputing it from the
        // adapter position.
        holder.setItemPosition(position);
        holder.onBindViewHolder(position);
    }

    public int getDataCount() {
        if (data == null || data.isEmpty()) {
            return 0;
        }
        return data.size();
    }

    public final void dispatchEvent(String event, int position, Data data, Bundle extra) {
        if (eventListener != null) {
            eventListener.onItemEvent(event, position, data, extra);
        }
    }

    private class ItemClickHandler implements View.OnClickListener, View.OnLongClickListener {
        private final AbsViewHolder holder;

        private ItemClickHandler(AbsViewHolder holder) {
            this.holder = holder;
            this.holder.itemView.setOnClickListener(this);
            this.holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            this.handleClick(true);
        }

        @Override
        public boolean onLongClick(View v) {
            return this.handleClick(false);
        }

        private boolean handleClick(boolean isClick) {
            // The adapter position only gates the click; the index used afterwards is the one
            // stored at bind time.
            final int position = this.holder.getAdapterPosition();

            // Positions at or below NO_POSITION are rejected.
            if (position <= RecyclerView.NO_POSITION) {
                return false;
            }

            boolean result = false;

            // Data rows offer the click to the adapter's listener first. They fall back to the
            // holder when no listener is set, the item is null, or the listener returns false.
            if (holder instanceof ItemViewHolder) {
                int dataPosition = holder.getItemPosition();

                if ((isClick && MultiTypeAdapter.this.clickListener != null)
                        || (!isClick && MultiTypeAdapter.this.longClickListener != null)) {
                    Data data = MultiTypeAdapter.this.getItem(dataPosition);
                    if (data != null) {
                        result = isClick ?
                                MultiTypeAdapter.this.clickListener.onItemClick(dataPosition, data) :
                                MultiTypeAdapter.this.longClickListener.onItemLongClick(dataPosition, data);
                    }
                }
                if (!result) {
                    if (isClick) {
                        // A plain click always counts as handled once it reaches the holder, while
                        // a long click reports the holder's own answer.
                        holder.onItemClick(dataPosition);
                        result = true;
                    } else {
                        result = holder.onItemLongClick(dataPosition);
                    }
                }
            } else if (holder instanceof AttachmentViewHolder) {
                // Attachments bypass the listeners and get the adapter position rather than a data
                // index.
                if (isClick) {
                    holder.onItemClick(position);
                    return true;
                } else {
                    return holder.onItemLongClick(position);
                }
            }

            // Holders of any other type fall through to here and report false.
            return result;
        }
    }
}
