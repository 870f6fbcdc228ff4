/*
 * Feeds a list of BizType categories into a RecyclerView, with one CategoryTextView row per entry,
 * and keeps one row highlighted at a time. When position 0 is first bound while initialSelection
 * is set, binding selects it automatically. Every bind sets the row's name and installs a click
 * handler that moves the highlight and reports the index and id to the listener. Each bind also
 * sends a showCategory tracking event built from sceneType.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.materialbox.util.MaterialUtUtils;
import com.jalnelix.android.lib.media.ugckit.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private List<BizType> bizTypes;
    private CategorySelectListener listener;
    private CategoryTextView selectedView;
    private int selectedPosition = -1;

    /**
     * The first bind of position 0 uses this up, so the default highlight is applied only once;
     * later rebinds of row 0 show it selected only while it is still the selected position.
     */
    private boolean initialSelection;

    private String sceneType;

    public interface CategorySelectListener {
        void onCategorySelected(int index, String bizTypeId);
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindCategory(holder,position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_paster_category_item, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindCategory(final ViewHolder holder, final int position) {
        // Assumes bizTypes is non-null; getItemCount returns 0 when it is null, so no bind happens
        // in that case.
        final BizType bizType = bizTypes.get(position);
        holder.categoryTextView.setCategoryName(bizType.getBizTypeName());
        if (position == 0 && initialSelection) {
            initialSelection = false;
            selectedPosition = 0;
        }
        if (position == selectedPosition) {
            holder.categoryTextView.select();
            selectedView = holder.categoryTextView;
        } else {
            holder.categoryTextView.deselect();
            if (selectedView == holder.categoryTextView) {
                selectedView = null;
            }
        }

        // Captures the position and bizType as they were at bind time; with no listener set, a
        // click changes neither the highlight nor anything else.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    //取消之前选择
                    if(selectedView != null) {
                        selectedView.deselect();
                    }
                    // The clicked view is the item view, which ViewHolder always casts to
                    // CategoryTextView, so this branch runs for rows built by inflateViewHolder.
                    if(v instanceof CategoryTextView) {
                        CategoryTextView categoryTextView = (CategoryTextView) v;
                        categoryTextView.select();
                        selectedView = categoryTextView;
                        selectedPosition = position;
                    }
                    listener.onCategorySelected(position, String.valueOf(bizType.getBizTypeId()));
                }
            }
        });

        // Runs on every bind, so a row that scrolls back into view logs showCategory again.
        trackCategoryShown(bizType);
    }

    private void trackCategoryShown(BizType bizType) {
        String page = MaterialUtUtils.getPageBySceneType(sceneType);
        // A capacity of 4 matches the four keys put below.
        Map<String, Object> params = new HashMap<>(4);
        params.put("sceneType", sceneType);
        params.put("materialType", "3");
        params.put("name", bizType.getBizTypeName());
        params.put("id", bizType.getBizTypeId());
        MaterialUtUtils.trackEvent(page, "showCategory", params);
    }

    @Override
    public int getItemCount() {
        return bizTypes == null ? 0 : bizTypes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CategoryTextView categoryTextView;
        public ViewHolder(View itemView) {
            super(itemView);
            categoryTextView = (CategoryTextView) itemView;
        }
    }
}
