/*
 * Adapts a flat List to a RecyclerView, with header and footer rows from an AttachmentManager
 * placed around the data rows. getItemViewType sends attachment positions to the manager and maps
 * data positions, minus the header count, to a view type from the ListHolderProvider.
 * createItemViewHolder then builds either the manager's static holder or the provider's holder
 * class by reflection. Binding stores the list index on the holder, and each holder gets a click
 * listener that forwards either to ItemViewHolder callbacks with the item listeners or to the
 * holder's own position callbacks. The list is held by reference, not copied, and getItems returns
 * that same list.
 */
package com.fenvolin.lib.design.adapter.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.fenvolin.lib.design.adapter.recycler.attachment.AttachmentManager;
import com.fenvolin.lib.design.adapter.recycler.holders.AbsViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.provider.ListHolderProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ListRecyclerAdapter<Data> extends RecyclerView.Adapter<AbsViewHolder> {
    private final Context                     context;
    private final AttachmentManager           attachmentManager;
    private final List<Data>                  items;
    private       ItemClickListener<Data>     itemClickListener;
    private       ItemLongClickListener<Data> itemLongClickListener;
    private final ListHolderProvider<Data>    holderProvider;
    private       ItemTouchHelper             dragHelper;
    private       Bundle                      extras;
    private       MessageListener<Data>       messageListener;

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemTouchHelper getDragHelper() {
        return dragHelper;
    }

    public ListRecyclerAdapter(final Context context, final ListHolderProvider<Data> holderProvider, List<Data> items) {
        this.context = context;
        this.items = items;
        this.holderProvider = holderProvider;
        this.attachmentManager = new AttachmentManager(context);
    }

    /**
     * In the single-class form, every data row gets view type 0 and every non-attachment type maps
     * to viewHolderClass.
     */
    public ListRecyclerAdapter(final Context context, final Class<? extends ItemViewHolder<Data>> viewHolderClass,
                               List<Data> items) {
        this(context, new ListHolderProvider<Data>() {
            @Override
            public int getViewType(int position, Data data) {
                return 0;
            }

            @Override
            public Class<? extends ItemViewHolder<? extends Data>> getHolderClass(int viewType) {
                return viewHolderClass;
            }
        }, items);
    }

    /**
     * Starts with a new empty ArrayList, which is reachable through getItems.
     */
    public ListRecyclerAdapter(final Context context, final Class<? extends ItemViewHolder<Data>> viewHolderClass) {
        this(context, viewHolderClass, new ArrayList<Data>());
    }

    public Context getContext() {
        return context;
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    @Override
    public final int getItemViewType(int position) {
        if (attachmentManager.isHeaderOrFooter(position, items.size())) {
            return getAttachmentViewType(position);
        } else {
            return getDataViewType(position);
        }
    }

    protected int getAttachmentViewType(int position) {
        return attachmentManager.getViewType(position, items.size());
    }

    protected int getDataViewType(int position) {
        // Example: with 1 header, position 3 reads items.get(2), and index 2 is passed to the
        // provider together with that item.
        int index = position - attachmentManager.getHeaderCount();
        Data data = items.get(index);
        return holderProvider.getViewType(index, data);
    }

    /**
     * 获取数据列表里在特定索引处的数据
     */
    public Data getItem(int index) {
        // Returns null, not an exception, for a null or empty list and for any index at or beyond
        // its size.
        if (items == null || items.isEmpty() || items.size() <= index) {
            return null;
        }

        return items.get(index);
    }

    /**
     * 获取当前数据列表
     */
    public List<Data> getItems() {
        return items;
    }

    /**
     * 新建ViewHolder，可以根据需要制作自己的ViewHolder
     */
    public final AbsViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        AbsViewHolder holder;
        // Static attachment types are checked first, so a provider type equal to one of them never
        // reaches its holder class.
        if (attachmentManager.isStatic(viewType)) {
            holder = attachmentManager.getHolder(viewType);
        } else {
            Class<? extends ItemViewHolder<? extends Data>> clazz = holderProvider.getHolderClass(viewType);
            try {
                // Holder classes need a public (Context, RecyclerView) constructor, and parent is
                // passed as the RecyclerView argument.
                Constructor<? extends ItemViewHolder<? extends Data>> c = clazz.getConstructor(Context.class, RecyclerView.class);
                holder = c.newInstance(getContext(), parent);
            } catch (Exception e) {
                // When the constructor itself throws, reflection wraps the error, so its cause is
                // rethrown to show the holder's own error. A lookup failure has no cause and is
                // wrapped as it is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw new RuntimeException(cause);
                } else {
                    throw new RuntimeException(e);
                }
            }
        }
        // Runs once per holder, before any bind, with this adapter as the last argument.
        holder.onViewCreated(holder.itemView, extras, this);
        new HolderClickListener(holder);
        return holder;
    }

    final public void bindItemViewHolder(AbsViewHolder holder, int position) {
        // Data rows are shifted to list indices by the header count, while attachment positions,
        // and any position while the list is empty, pass through as raw adapter positions.
        // Example: with 2 headers, position 4 binds item 2.
        if (!attachmentManager.isHeaderOrFooter(position, items.size()) && !items.isEmpty()) {
            position = position - attachmentManager.getHeaderCount();
        }
        holder.setItemPosition(position);
        holder.onBindViewHolder(position);
    }

    /**
     * 此方法已经固定，如果要修改请重写{@link #getDataCount()}
     */
    @Override
    @Deprecated
    public final int getItemCount() {
        // Final, so the total is always the attachments plus getDataCount. View typing and the
        // bind offset still use items.size(), not getDataCount.
        int count = attachmentManager.getTotalCount();
        int dataCount = getDataCount();
        return dataCount + count;
    }

    /**
     * 获取实际数据总数，可以重写此方法自定义规则
     */
    public int getDataCount() {
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    public void setItemClickListener(ItemClickListener<Data> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Sends the message to the current listener, or drops it when none is set.
     */
    final public void dispatchMessage(String messageType, int position, Data data, Bundle extra) {
        if (messageListener != null) {
            messageListener.handlerMessage(messageType, position, data, extra);
        }
    }

    final public void setMessageListener(MessageListener<Data> messageListener) {
        this.messageListener = messageListener;
    }

    // ----------------------------------------------------------------------

    public interface MessageListener<Data> {
        /**
         * 处理消息
         *
         * @param type     消息类型
         * @param extra    消息内携带的额外的数据
         * @param data     数据
         * @param position 位置
         */
        void handlerMessage(final String type, final int position, final Data data, final Bundle extra);
    }


    public interface ItemClickListener<Data> {
        /**
         * 数据项点击回调
         */
        boolean onItemClick(int position, Data data);
    }

    public interface ItemLongClickListener<Data> {
        /**
         * 数据项长按回调
         */
        boolean onItemLongClick(int position, Data data);
    }

    /**
     * One instance per holder; it registers itself on itemView, so a recycled holder keeps the
     * same listener.
     */
    private class HolderClickListener implements View.OnClickListener, View.OnLongClickListener {
        final private AbsViewHolder holder;

        private HolderClickListener(AbsViewHolder holder) {
            this.holder = holder;

            this.holder.itemView.setOnClickListener(this);
            this.holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!isValidPosition(holder)) {
                return;
            }
            // An ItemViewHolder receives the item click listener; any other holder receives its
            // adapter position.
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).onItemClick(itemClickListener);
            } else {
                holder.onItemClick(holder.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!isValidPosition(holder)) {
                return false;
            }
            if (holder instanceof ItemViewHolder) {
                return ((ItemViewHolder) holder).onItemLongClick(itemLongClickListener);
            } else {
                return holder.onItemLongClick(holder.getAdapterPosition());
            }
        }

        /**
         * Rejects clicks while the holder has no adapter position, where NO_POSITION is -1, or
         * while its stored item position is negative.
         */
        private boolean isValidPosition(AbsViewHolder holder) {
            int position = holder.getAdapterPosition();
            if (position <= -1) {
                return false;
            }
            position = holder.getItemPosition();
            if (position <= -1) {
                return false;
            }
            return true;
        }
    }
}
