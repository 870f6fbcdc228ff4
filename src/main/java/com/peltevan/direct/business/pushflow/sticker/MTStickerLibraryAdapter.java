/*
 * Feeds a RecyclerView of sticker items, optionally preceded by one upload cell at adapter
 * position 0. In normal mode the upload cell is shown and every sticker position shifts by one. In
 * selection mode the upload cell disappears, checkboxes appear, and checked item ids collect in
 * selectedIds, whose size is pushed to the SelectionListener. Taps on the upload cell, and on
 * stickers that are neither uploading nor failed, go to the ItemClickListener. Each
 * setSelectionMode call clears the selection and rebinds everything, so callers must read
 * getSelectedIds before switching modes.
 */
package com.peltevan.direct.business.pushflow.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltevan.direct.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴片上传内容库的适配器
 */
public class MTStickerLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_UPLOAD = 0;
    private static final int TYPE_STICKER = 1;

    private Context context;
    /**
     * Stored by reference. getItemCount and bindSticker read it directly, so a caller that changes
     * this list must notify the adapter itself.
     */
    private List<MTStickerItem> items;
    private ItemClickListener itemClickListener;
    private boolean selectionMode = false;
    /**
     * After setSelectionMode this is always the inverse of selectionMode. It drives both the extra
     * count in getItemCount and the minus-one offset in onBindViewHolder.
     */
    private boolean showUpload = true; // 选择模式下隐藏上传按钮
    /**
     * Ids of checked stickers. onCheckboxClick keeps them free of duplicates, and they are cleared
     * on every mode change.
     */
    private List<String> selectedIds = new ArrayList<>();
    private SelectionListener selectionListener;

    /**
     * 布局：首位上传按钮，之后是贴片内容列表
     */
    public MTStickerLibraryAdapter(Context context, List<MTStickerItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 外部设置的item监听
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 外部设置的选择监听
     */
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * 设置是否为选择模式
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        this.showUpload = !selectionMode; // 选择模式下隐藏上传按钮
        // The selection is reset and the listener is told the count is 0 before rebinding, so a
        // stale count never outlives a mode switch.
        this.selectedIds.clear();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
        // A full refresh is needed because toggling showUpload changes the item count and shifts
        // every position by one.
        notifyDataSetChanged();
    }

    /**
     * 获取已选中的素材ID列表
     */
    public List<String> getSelectedIds() {
        // Returns the internal list itself, so later checkbox toggles or a mode switch change what
        // the caller holds.
        return selectedIds;
    }

    @Override
    public int getItemViewType(int position) {
        // 选择模式下或非首位，显示贴片内容
        if (!showUpload || position != 0) {
            return TYPE_STICKER;
        }
        return TYPE_UPLOAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_UPLOAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_upload, parent, false);
            return new UploadViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
            return new StickerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UploadViewHolder) {
            bindUpload((UploadViewHolder) holder);
        } else if (holder instanceof StickerViewHolder) {
            // Removes the upload-cell offset. In normal mode adapter position 2 binds items[1]; in
            // selection mode position 2 binds items[2].
            int itemPosition = showUpload ? position - 1 : position;
            bindSticker((StickerViewHolder) holder, itemPosition);
        }
    }

    /**
     * 上传按钮的绑定
     */
    private void bindUpload(UploadViewHolder holder) {
        holder.itemView.setOnClickListener(this::onUploadClick);
    }

    /**
     * 触发上传事件
     */
    private void onUploadClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onUploadClicked();
        }
    }

    /**
     * 贴片的绑定
     */
    private void bindSticker(StickerViewHolder holder, int position) {
        MTStickerItem item = items.get(position);

        // 加载图片
        Glide.with(context)
                .load(item.getUrl())
                .into(holder.ivSticker);

        // 处理上传中状态
        holder.pbUploading.setVisibility(item.isUploading() ? View.VISIBLE : View.GONE);

        // 隐藏所有遮罩
        holder.tvStatus.setVisibility(View.GONE);
        holder.tvStatusRejected.setVisibility(View.GONE);

        // 上传失败时显示"上传失败"
        if (item.isUploadFailed()) {
            holder.tvStatusRejected.setVisibility(View.VISIBLE);
            holder.tvStatusRejected.setText("上传失败");
        } else if (item.getStatus() == 0) {
            // 待审核显示
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("审核中...");
        } else if (item.getStatus() == -2) {
            // 审核不通过显示
            holder.tvStatusRejected.setVisibility(View.VISIBLE);
            holder.tvStatusRejected.setText("审核不通过");
        }

        // 选择模式下显示复选框
        if (selectionMode) {
            holder.checkbox.setVisibility(View.VISIBLE);
            // The checked state is restored from selectedIds on every bind, since a recycled
            // checkbox keeps its previous state.
            holder.checkbox.setChecked(selectedIds.contains(item.getId()));
            holder.checkbox.setOnClickListener(v -> onCheckboxClick(holder, item, v));
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        // The position captured here is the item index, not the adapter position, so
        // onStickerClicked receives an index into items.
        holder.itemView.setOnClickListener(v -> onStickerClick(holder, item, position, v));
    }

    /**
     * 复选框点击事件
     */
    private void onCheckboxClick(StickerViewHolder holder, MTStickerItem item, View v) {
        // A CheckBox toggles itself before its click listener runs, so isChecked already holds the
        // new state. The contains check keeps each id in the list only once.
        if (holder.checkbox.isChecked()) {
            if (!selectedIds.contains(item.getId())) {
                selectedIds.add(item.getId());
            }
        } else {
            selectedIds.remove(item.getId());
        }
        notifySelectionChanged();
    }

    /**
     * item点击事件
     */
    private void onStickerClick(StickerViewHolder holder, MTStickerItem item, int position, View v) {
        if (selectionMode) {
            // 选择模式下，点击整个item切换复选框
            holder.checkbox.performClick();
        } else {
            // 上传中或上传失败的item不可点击
            if (!item.isUploading() && !item.isUploadFailed() && itemClickListener != null) {
                itemClickListener.onStickerClicked(item, position);
            }
        }
    }

    /**
     * 通知选择状态改变
     */
    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedIds.size());
        }
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // One extra slot holds the upload cell. An empty list yields 1 in normal mode and 0 in
        // selection mode.
        return showUpload ? count + 1 : count;
    }

    static class UploadViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUploadIcon;
        TextView tvUploadText;

        UploadViewHolder(View itemView) {
            super(itemView);
            ivUploadIcon = itemView.findViewById(R.id.iv_upload_icon);
            tvUploadText = itemView.findViewById(R.id.tv_upload_text);
        }
    }

    /**
     * Looks up the sticker cell's child views once per inflation, so bindSticker does not repeat
     * the lookups on every bind.
     */
    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSticker;
        TextView tvStatus;
        TextView tvStatusRejected;
        ProgressBar pbUploading;
        CheckBox checkbox;

        StickerViewHolder(View itemView) {
            super(itemView);
            ivSticker = itemView.findViewById(R.id.iv_sticker);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvStatusRejected = itemView.findViewById(R.id.tv_status_rejected);
            pbUploading = itemView.findViewById(R.id.pb_uploading);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * 上传在线内容库中的点击事件监听
     */
    public interface ItemClickListener {
        /**
         * 点击上传按钮
         */
        void onUploadClicked();

        /**
         * 点击某个贴片
         */
        void onStickerClicked(MTStickerItem item, int position);
    }

    /**
     * 选择状态改变监听
     */
    public interface SelectionListener {
        /**
         * 选择数量改变
         * @param count 当前选中的数量
         */
        void onSelectionChanged(int count);
    }
}
