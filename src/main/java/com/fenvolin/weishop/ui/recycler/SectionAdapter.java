/*
 * Adapts grouped data, where each group row is followed by its child rows, plus attachment rows to
 * a RecyclerView laid out with GridSLM sections. Each data position resolves through SectionData
 * to a group, or to a group and a child. Group and child view types share one int space: group
 * types are shifted down by a fixed offset, and createHolder undoes the shift. bindHolder tags
 * each item view with the adapter position of the first row of its section, then passes the data
 * position to the holder.
 */
package com.fenvolin.weishop.ui.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.weishop.ui.recycler.attachment.AttachmentGroup;
import com.fenvolin.weishop.ui.recycler.holders.AbsViewHolder;
import com.fenvolin.weishop.ui.recycler.holders.factory.SectionHolderFactory;
import com.fenvolin.weishop.ui.recycler.section.SectionData;
import com.fenvolin.weishop.ui.recycler.superslim.GridSLM;

import java.util.List;

@Deprecated
public class SectionAdapter<G, C> extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((AbsViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    private Context context;
    private SectionHolderFactory<G, C> holderFactory;
    private AttachmentGroup attachments;
    private SectionData<G, C> sections;
    private Bundle extras;

    public SectionAdapter(Context context, SectionHolderFactory<G, C> holderFactory, AttachmentGroup attachments, SectionData<G, C> sections) {
        this.context = context;
        this.holderFactory = holderFactory;
        this.attachments = attachments;
        this.sections = sections;
    }

    public interface OnSectionEventListener<G, C> {
        void onSectionEvent(String event, int position, int group, G groupData, int child, C childData, Bundle extra);
        void onSectionEvent(String event, int position, int group, G groupData, List<C> childData, Bundle extra);
    }

    private OnSectionEventListener<G, C> eventListener;

    public Context getContext() {
        return context;
    }

    public SectionData<G, C> getSections() {
        return sections;
    }

    @Override
    public final int getItemViewType(int position) {
        // Attachments are recognised against the flattened item count of all sections, before any
        // group or child lookup.
        if (attachments.isAttachmentPosition(position, sections.getItemCount())) {
            return getAttachmentViewType(position);
        } else {
            return resolveViewType(position);
        }
    }

    protected int getAttachmentViewType(int position) {
        return attachments.getItemViewType(position, sections.getItemCount());
    }

    private int resolveViewType(int position) {
        // Skips the header attachments to get a position within the flattened section data.
        final int dataPosition = position - attachments.getHeaderCount();
        if (sections.isGroupPosition(dataPosition)) {
            final int groupIndex = sections.getGroupIndex(dataPosition);
            return getDataViewType(dataPosition, groupIndex);
        } else {
            // For child rows, SectionData supplies both the owning group index and the index
            // within that group.
            SectionData.ChildPosition location = sections.getChildPosition(dataPosition);
            final int groupIndex = location.group;
            final int childIndex = location.child;
            return getCellViewType(dataPosition, groupIndex, childIndex);
        }
    }

    protected int getDataViewType(int position, int index) {
        final G item = sections.getGroup(index);
        // group header view types are shifted into a reserved negative range
        return holderFactory.getGroupViewType(position, index, item) - 2147433648;
    }

    protected int getCellViewType(int position, int group, int child) {
        final C item = sections.getChild(group, child);
        return holderFactory.getChildViewType(position, group, child, item);
    }

    public AbsViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        AbsViewHolder holder;
        // Attachment types are tested first, so they must not collide with the shifted group range
        // or with child types.
        if (attachments.isAttachmentViewType(viewType)) {
            holder = attachments.createViewHolder(viewType);
        } else if (viewType >= -2147433648 && viewType < sections.getGroupCount() - 2147433648) {
            // Subtracting the negative offset adds it back: -2147433646 becomes group type 2.
            holder = instantiateHolder(holderFactory.getGroupHolderClass(viewType - -2147433648), viewGroup);
        } else {
            holder = instantiateHolder(holderFactory.getChildHolderClass(viewType), viewGroup);
        }
        holder.onViewCreated(holder.itemView, extras, this);
        new SectionClickHandler(holder);
        return holder;
    }

    private AbsViewHolder instantiateHolder(Class<? extends AbsViewHolder> holderClass, ViewGroup viewGroup) {
        try {
            // Holder classes need a public (Context, RecyclerView) constructor, and the parent is
            // passed as the RecyclerView argument. Any failure is rethrown unchecked.
            return holderClass.getConstructor(Context.class, RecyclerView.class).newInstance(getContext(), viewGroup);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void bindHolder(AbsViewHolder holder, int position) {
        int adapterPosition;
        int dataPosition;
        // adapterPosition becomes the first position of the section the row belongs to, which
        // GridSLM reads from the layout params; dataPosition is what the holder sees.
        if (attachments.isAttachmentPosition(position, sections.getItemCount())) {
            dataPosition = position;
            if (attachments.isHeaderPosition(position)) {
                // All header attachments share first position 0, and all other attachments share
                // the position right after the data, so each of these blocks forms its own
                // section.
                adapterPosition = 0;
            } else {
                adapterPosition = attachments.getHeaderCount() + sections.getItemCount();
            }
        } else {
            dataPosition = position - attachments.getHeaderCount();
            // Data rows point at the position SectionData gives for their group header, mapped
            // back to adapter positions. With one header attachment, a header at data position 3
            // gives first position 4.
            adapterPosition = sections.getGroupHeaderPosition(dataPosition) + attachments.getHeaderCount();
        }
        View itemView = holder.itemView;
        GridSLM.LayoutParams layoutParams = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        layoutParams.headerDisplay = 17;
        // A row is marked as a header only when it is its own section's first position: the group
        // row itself, or the first row of an attachment block.
        layoutParams.isHeader = (position == adapterPosition);
        layoutParams.setFirstPosition(adapterPosition);
        itemView.setLayoutParams(layoutParams);
        // Attachments get their raw adapter position, and data rows get their position within the
        // sections.
        holder.setItemPosition(dataPosition);
        holder.onBindViewHolder(dataPosition);
    }

    @Override
    public int getItemCount() {
        return sections.getItemCount() + attachments.getCount();
    }

    /**
     * Overload for events about a group together with its whole child list; the other overload
     * carries a single child index and item.
     */
    public void dispatchEvent(String event, int pos, int group, G groupData, List<C> childData, Bundle extra) {
        if (eventListener != null) {
            eventListener.onSectionEvent(event, pos, group, groupData, childData, extra);
        }
    }

    public void dispatchEvent(String event, int pos, int group, G groupData, int child, C childData, Bundle extra) {
        if (eventListener != null) {
            eventListener.onSectionEvent(event, pos, group, groupData, child, childData, extra);
        }
    }

    /**
     * Registers itself on the holder's item view when it is constructed, so creating it is enough
     * to wire the clicks.
     */
    private class SectionClickHandler implements View.OnClickListener, View.OnLongClickListener {
        private final AbsViewHolder holder;

        public SectionClickHandler(AbsViewHolder holder) {
            this.holder = holder;
            this.holder.itemView.setOnClickListener(this);
            this.holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks without a valid adapter position are skipped.
            if (this.holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Passes the position stored at bind time, not the adapter position.
            this.holder.onItemClick(this.holder.getItemPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (this.holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            // The long click reports whatever the holder returns.
            return this.holder.onItemLongClick(this.holder.getItemPosition());
        }
    }
}
