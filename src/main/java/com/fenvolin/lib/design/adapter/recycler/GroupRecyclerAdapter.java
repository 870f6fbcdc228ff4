/*
 * Adapts grouped data, groups with their children, to a RecyclerView, with header and footer rows
 * from an AttachmentGroup placed around the data rows. Adapter positions are first tested against
 * the attachment ranges, and the rest are shifted by the header count into flat data indices that
 * the GroupDataProvider resolves to a group row or a child row. View types carry that choice as
 * well: group types are offset below zero so that createItemViewHolder can route them back to a
 * group holder class, while child types pass through unchanged. Binding also writes GridSLM layout
 * params that mark where each section starts. Each created holder gets a click and long-click
 * listener that forwards to the group, child or plain holder callback.
 */
package com.fenvolin.lib.design.adapter.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.attachment.AttachmentGroup;
import com.fenvolin.lib.design.adapter.recycler.group.GroupDataProvider;
import com.fenvolin.lib.design.adapter.recycler.holders.AbsViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.ChildViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.GroupViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.provider.GroupHolderProvider;
import com.fenvolin.lib.design.adapter.recycler.superslim.GridSLM;

import java.lang.reflect.Constructor;
import java.util.List;

public class GroupRecyclerAdapter<G, C> extends RecyclerView.Adapter<AbsViewHolder> {
    private       Context                       context;
    private       GroupDataProvider<G, C>       dataProvider;
    private       AttachmentGroup               attachmentGroup;
    private       GroupHolderProvider<G, C>     groupHolderProvider;
    private       GroupClickListener<G, C>      groupClickListener;
    private       ChildClickListener<G, C>      childClickListener;
    private       GroupLongClickListener<G, C>  groupLongClickListener;
    private       ChildLongClickListener<G, C>  childLongClickListener;
    private       Bundle                        extras;
    private       GroupMessageListener<G, C>    messageListener;

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public GroupRecyclerAdapter(final Context context, final GroupHolderProvider<G, C> groupHolderProvider,
                                GroupDataProvider<G, C> dataProvider) {
        this.context = context;
        this.groupHolderProvider = groupHolderProvider;
        this.dataProvider = dataProvider;
        this.attachmentGroup = new AttachmentGroup(context);
    }

    public Context getContext() {
        return context;
    }

    public GroupDataProvider<G, C> getDataProvider() {
        return dataProvider;
    }

    public AttachmentGroup getAttachmentGroup() {
        return attachmentGroup;
    }

    @Override
    public final int getItemViewType(int position) {
        // Header and footer positions are decided first, from the current data count; every other
        // position is a data row.
        if (attachmentGroup.isHeaderOrFooter(position, dataProvider.getItemCount())) {
            return getAttachmentViewType(position);
        } else {
            return getDataViewType(position);
        }
    }

    protected int getAttachmentViewType(int position) {
        return attachmentGroup.getViewType(position, dataProvider.getItemCount());
    }

    /**
     * The provider's type must lie in 0..2147433647 for the shifted value to fall in the range
     * that createItemViewHolder maps back to group holders.
     */
    protected int getGroupViewType(int dataPosition, int groupPosition) {
        G data = dataProvider.getGroup(groupPosition);
        // group view types are shifted into a negative range to keep them apart from child view types
        return groupHolderProvider.getGroupViewType(dataPosition, groupPosition, data) - 2147433648;
    }

    /**
     * Child types are returned unshifted, so they must stay outside -2147433648..-1 and must
     * differ from the attachment's static types, or they would be routed to the wrong holder.
     */
    protected int getChildViewType(int dataPosition, int groupPosition, int childPosition) {
        C data = dataProvider.getChild(groupPosition, childPosition);
        return groupHolderProvider.getChildViewType(dataPosition, groupPosition, childPosition, data);
    }

    private int getDataViewType(int position) {
        // Subtracting the header count turns the adapter position into the flat data index; for
        // example, with 2 headers, position 5 is data index 3.
        int index = position - attachmentGroup.getHeaderCount();
        int viewType;
        if (dataProvider.isGroup(index)) {
            // A group row needs only groupPosition from getGroupInfo, while a child row also needs
            // childPosition.
            int groupPosition = dataProvider.getGroupInfo(index).groupPosition;
            viewType = getGroupViewType(index, groupPosition);
        } else {
            GroupDataProvider.GroupPosition groupPosition = dataProvider.getGroupInfo(index);
            viewType = getChildViewType(index, groupPosition.groupPosition, groupPosition.childPosition);
        }
        return viewType;
    }

    /**
     * 新建ViewHolder，可以根据需要制作自己的ViewHolder
     */
    public AbsViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        AbsViewHolder holder = null;
        // Static attachment types are tested before the group range, so a static header or footer
        // type always wins.
        if (attachmentGroup.isStatic(viewType)) {
            holder = attachmentGroup.getHolder(viewType);
        } else {
            Class<? extends AbsViewHolder> clazz = null;
            // Types produced by getGroupViewType land in -2147433648..-1, and subtracting
            // -2147433648 recovers the provider's own group type.
            if (viewType >= -2147433648 && viewType < 0) {
                clazz = groupHolderProvider.getGroupHolderClass(viewType - -2147433648);
                holder = createHolder(clazz, parent);
            } else {
                clazz = groupHolderProvider.getChildHolderClass(viewType);
                holder = createHolder(clazz, parent);
            }
        }

        // Runs once per holder, before any bind, and receives this adapter as its last argument.
        holder.onViewCreated(holder.itemView, extras, this);
        // The listener registers itself on itemView in its constructor, so no reference is kept
        // here; the view holds it.
        new GroupHolderClickListener(holder);
        return holder;
    }

    /**
     * Holder classes need a public constructor taking (Context, RecyclerView), and parent is
     * passed as the RecyclerView argument. Any reflection failure, including an exception thrown
     * inside that constructor, is rethrown wrapped in a RuntimeException.
     */
    private AbsViewHolder createHolder(Class<? extends AbsViewHolder> clazz, ViewGroup parent) {
        try {
            Constructor<? extends AbsViewHolder> c = clazz.getConstructor(Context.class, RecyclerView.class);
            return c.newInstance(getContext(), parent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void bindItemViewHolder(AbsViewHolder holder, int position) {
        boolean isAttachment = attachmentGroup.isHeaderOrFooter(position, dataProvider.getItemCount());
        int dataPosition = 0;
        // spanCount holds the adapter position where this item's section starts: 0 for headers,
        // the first footer position for footers, and the group's flat position plus the headers
        // for data rows.
        int spanCount = 0;
        if (isAttachment) {
            // Attachment holders are bound with the raw adapter position, not a data index.
            dataPosition = position;
            if (attachmentGroup.isHeader(position)) {
                spanCount = 0;
            } else {
                // Example: with 2 headers and 10 data rows, every footer's section starts at
                // position 12.
                spanCount = attachmentGroup.getHeaderCount() + dataProvider.getItemCount();
            }
        } else {
            dataPosition = position - attachmentGroup.getHeaderCount();
            // Example: with 2 headers, if getFlatPosition gives 4 for this item's group, the
            // section starts at adapter position 6, and the group row and each of its children all
            // get 6.
            spanCount = dataProvider.getFlatPosition(dataProvider.getGroupInfo(dataPosition).groupPosition) + attachmentGroup.getHeaderCount();
        }

        View view = holder.itemView;
        GridSLM.LayoutParams layoutParams = GridSLM.LayoutParams.from(view.getLayoutParams());
        layoutParams.headerDisplay = 17;
        // A row is flagged as a section header only when it sits at its section's start, such as
        // position 0 among the headers or the first footer.
        layoutParams.isHeader = (position == spanCount);
        layoutParams.setFirstPosition(spanCount);
        view.setLayoutParams(layoutParams);
        // The item position is stored before onBindViewHolder, so the holder and isValidPosition
        // both read the index for the current bind.
        holder.setItemPosition(dataPosition);
        holder.onBindViewHolder(dataPosition);
    }

    @Override
    public int getItemCount() {
        // The total is the provider's data rows plus all headers and footers.
        return dataProvider.getItemCount() + attachmentGroup.getTotalCount();
    }

    /**
     * Forwards the message to the current listener and is dropped when no listener is set;
     * dispatchChildMessage below follows the same rule.
     */
    public void dispatchGroupMessage(String messageType, int dataPosition, int groupPosition, G data, List<C> childs, Bundle extra) {
        if (messageListener != null) {
            messageListener.onGroupMessage(messageType, dataPosition, groupPosition, data, childs, extra);
        }
    }

    public void dispatchChildMessage(String messageType, int dataPosition, int groupPosition, G parent, int childPosition, C data, Bundle extra) {
        if (messageListener != null) {
            messageListener.onChildMessage(messageType, dataPosition, groupPosition, parent, childPosition, data, extra);
        }
    }

    // ----------------------------------------------------------------------

    public interface GroupMessageListener<G, C> {
        /**
         * 处理消息
         *
         * @param type     消息类型
         * @param extra    消息内携带的额外的数据
         * @param data     数据
         */
        void onGroupMessage(final String type, final int dataPosition, final int groupPosition,
                            final G data, final List<C> childs, final Bundle extra);

        void onChildMessage(final String type, final int dataPosition, final int groupPosition, final G parent,
                            final int childPosition, final C data, final Bundle extra);
    }

    public interface GroupClickListener<G, C> {
        /**
         * 父Item点击回调
         *
         * @param groupPosition get group with groupPosition
         */
        boolean onGroupClick(int dataPosition, int groupPosition, G groupData, List<C> childs);
    }

    public interface GroupLongClickListener<G, C> {
        /**
         * 父Item长按回调
         *
         * @param groupPosition get group with groupPosition
         */
        boolean onGroupLongClick(int dataPosition, int groupPosition, G groupData, List<C> childs);
    }

    public interface ChildClickListener<G, C> {
        /**
         * 子Item点击回调
         *
         * @param groupPosition 父位置
         * @param childPosition 子位置
         */
        boolean onChildClick(int dataPosition, int groupPosition, G group, int childPosition, C child);
    }

    public interface ChildLongClickListener<G, C> {
        /**
         * 子Item长按回调
         *
         * @param groupPosition 父位置
         * @param childPosition 子位置
         */
        boolean onChildLongClick(int dataPosition, int groupPosition, G group, int childPosition, C child);
    }

    /**
     * One instance per holder, bound to its itemView, that picks the callback at click time from
     * the holder's class.
     */
    private class GroupHolderClickListener implements View.OnClickListener, View.OnLongClickListener {
        final private AbsViewHolder holder;

        public GroupHolderClickListener(AbsViewHolder holder) {
            this.holder = holder;

            this.holder.itemView.setOnClickListener(this);
            this.holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!isValidPosition(holder)) {
                return;
            }

            // Group and child holders receive the matching typed listener; any other holder
            // receives its adapter position.
            if (holder instanceof GroupViewHolder) {
                ((GroupViewHolder) holder).onItemClick(groupClickListener);
            } else if (holder instanceof ChildViewHolder) {
                ((ChildViewHolder) holder).onItemClick(childClickListener);
            } else {
                holder.onItemClick(holder.getAdapterPosition());
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if (!isValidPosition(holder)) {
                return false;
            }
            if (holder instanceof GroupViewHolder) {
                // The returned value tells the view whether the long press was consumed.
                return ((GroupViewHolder) holder).onItemLongClick(groupLongClickListener);
            } else if (holder instanceof ChildViewHolder) {
                return ((ChildViewHolder) holder).onItemLongClick(childLongClickListener);
            } else {
                return holder.onItemLongClick(holder.getAdapterPosition());
            }
        }

        /**
         * A click is ignored while the holder has no adapter position or while its stored item
         * position is negative.
         */
        private boolean isValidPosition(AbsViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Negative values, including RecyclerView.NO_POSITION (-1), are rejected here.
            if (position < 0) {
                return false;
            }
            position = holder.getItemPosition();
            if (position < 0) {
                return false;
            }
            return true;
        }
    }
}
