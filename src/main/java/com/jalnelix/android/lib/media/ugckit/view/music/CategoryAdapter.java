/*
 * Feeds a list of BizType categories into a RecyclerView, one CategoryTextView row each, and keeps
 * one row highlighted. Binding sets the name and may highlight the first row once. It also
 * attaches a click handler that moves the highlight and reports the position and id to the
 * listener, and it sends a show-tracking event for each bind. The highlighted row lives in
 * selectedView, which binding and click handling share.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.materialbox.util.MaterialUtUtils;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.paster.CategoryTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Null counts as empty: getItemCount then reports 0, so no bind reads it.
     */
    private List<BizType> bizTypes;
    private String sceneType;
    private OnCategoryClickListener listener;
    /**
     * One-shot flag: it is cleared the first time row 0 is bound, so binding row 0 again after
     * scrolling reselects it only while it is still the highlighted position.
     */
    private boolean needSelectFirst;
    private int selectedPosition = -1;
    /**
     * The row currently highlighted. The click handler deselects it before highlighting the
     * clicked row, so at most one row stays selected.
     */
    private CategoryTextView selectedView;

    static class ViewHolder extends RecyclerView.ViewHolder {

        CategoryTextView categoryTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryTextView = (CategoryTextView) itemView;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Inflated with attachToRoot false because RecyclerView adds the view itself. The layout's
     * root must be a CategoryTextView, or the holder's cast fails.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_music_category_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItemView(ViewHolder holder, final int position) {
        final BizType category = bizTypes.get(position);
        holder.categoryTextView.setCategoryName(category.getBizTypeName());
        if (position == 0 && needSelectFirst) {
            needSelectFirst = false;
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
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click changes nothing, not even the highlight.
                if (listener != null) {
                    if (selectedView != null) {
                        selectedView.deselect();
                    }
                    if (v instanceof CategoryTextView) {
                        CategoryTextView categoryTextView = (CategoryTextView) v;
                        categoryTextView.select();
                        selectedView = categoryTextView;
                        selectedPosition = position;
                    }
                    // The id goes through String.valueOf, so a null id arrives as the text "null".
                    listener.onCategoryClick(position, String.valueOf(category.getBizTypeId()));
                }
            }
        });
        // Fires on every bind, so a row scrolled out and back in is reported again.
        trackCategoryShown(category);
    }

    private void trackCategoryShown(BizType category) {
        String pageName = MaterialUtUtils.getPageBySceneType(sceneType);
        Map<String, String> svArgs = new HashMap<>(4);
        svArgs.put("sceneType", sceneType);
        // Material type is fixed at "3" for every category this adapter shows.
        svArgs.put("materialType", "3");
        svArgs.put("name", category.getBizTypeName());
        svArgs.put("id", category.getBizTypeId());
        MaterialUtUtils.trackEvent(pageName, "showCategory", svArgs);
    }

    @Override
    public int getItemCount() {
        return bizTypes == null ? 0 : bizTypes.size();
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position, String categoryId);
    }
}
