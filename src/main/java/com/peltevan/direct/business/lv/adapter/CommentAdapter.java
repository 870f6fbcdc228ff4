/*
 * Shows live comments in a RecyclerView, one coloured line per comment. onAttachedToRecyclerView
 * keeps the list view that later scrolling needs. addComment puts one CommentBean at index 0, and
 * addComments appends a batch through the base adapter's addAll. Both cap the held list with
 * trimComments, which swaps data for a fresh ArrayList and refreshes the whole view. Binding hands
 * each bean to CommentViewHolder, whose colours follow the bean's type.
 */
package com.peltevan.direct.business.lv.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import shared.lib.core.base.common.adapter.BaseQuickAdapter;
import shared.lib.core.base.common.util.LogUtils;
import shared.lib.core.base.common.util.RecyclerViewUtils;

import com.peltevan.direct.R;
import com.peltevan.direct.business.lv.bean.CommentBean;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<CommentBean> {

    /**
     * Null until onAttachedToRecyclerView runs; addComment checks for that before scrolling.
     */
    public RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_comment_item, parent, false);
        // Every viewType gets the same holder, which is what lets onBindViewHolder cast without
        // checking.
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CommentBean model = getData().get(position);
        CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
        commentViewHolder.updateChildView(model, position);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvComment;
        public TextView mTvName;
        public TextView mTvText;

        public CommentViewHolder(View view) {
            super(view);
            // Only the single text view is looked up; name and comment are drawn together in it.
            mTvText = view.findViewById(R.id.text);
        }

        public void updateChildView(CommentBean model, int position) {
            String nameText = String.valueOf(model.getName());
            // A null comment also becomes the text null through string concatenation.
            final String text = nameText  + "："  + model.getComment();
            SpannableString spannableString = new SpannableString(text);
            // Types 0 and 1 colour the name #49D565 and every other type #FFD0A0, so the
            // CommentBean default type 2 gets #FFD0A0.
            String nameTextColor = model.getType() != 0 && model.getType() != 1 ? "#FFD0A0" : "#49D565";
            String commentTextColor = "#FFFFFFFF";
            // Comment colour: type 1 gives #49D565, 3 or 4 give #FFD0A0, and 0, 2 or any other
            // value keep white.
            if(model.getType() != 0 && model.getType() != 2) {
                if (model.getType() == 1) {
                    commentTextColor = "#49D565";
                } else if (model.getType() == 3 || model.getType() == 4) {
                    commentTextColor = "#FFD0A0";
                }
            }

            // The name span covers the colon too, so "Ann：hi" spans 0..4 for the name and 4..6 for
            // the comment. A null name gives the text "null".
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(nameTextColor)), 0, nameText.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(commentTextColor)), nameText.length() + 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTvText.setText(spannableString);


        }
    }

    public final boolean checkAutoScrollToTop() {
        int offset = RecyclerViewUtils.computeScrollOffset(recyclerView);
        // True only when the offset reported for recyclerView is exactly 0; any other offset
        // returns false.
        if (offset == 0) {
            LogUtils.d("checkAutoScrollToTop:true");
            return true;
        } else {
            LogUtils.d("checkAutoScrollToTop:false");
            return false;
        }
    }

    public void addComment(CommentBean model) {
        if (model == null) {
            return;
        }
        // Index 0 is the top row, so each new comment lands above the older ones before the trim
        // runs.
        data.add(0, model);
        notifyItemInserted(0);
        // With isAdd true a trim keeps indexes 0 to 99, the most recently inserted, and drops the
        // older tail.
        trimComments(true);
        // The scroll call is reached only when the list view is attached and its reported offset
        // is 0.
        if (recyclerView != null && checkAutoScrollToTop()) {
            recyclerView.j(0);
        }
    }

    // Keeps 100 comments once more than 300 are held: the first ones when adding at the top, else the last ones
    public final void trimComments(boolean isAdd) {
        int maxSize = 300;
        int count = data.size();
        if (count > maxSize) {
            // Example: 350 held with isAdd false gives 250 to 350, the last 100; with isAdd true
            // it gives 0 to 100. At exactly 300 nothing is cut.
            int startIndex = isAdd ? 0 : count - 100;
            int toIndex = isAdd ? 100 : count;
            // The kept range is copied into a new list, so the old list is not referenced.
            data = new ArrayList<>(data.subList(startIndex, toIndex));
            // The whole list was replaced, so single-item notifications would not match it and a
            // full refresh is sent.
            notifyDataSetChanged();
        }
    }

    public void addComments(List<CommentBean> models) {
        if (models == null) {
            return;
        }
        // Read before trimming and adding, since afterwards the list would no longer be empty.
        boolean shouldScrollToTop = data == null || data.isEmpty();
        // Trims the existing list with isAdd false, keeping its last 100 when over 300, before the
        // batch is appended; the batch itself is not capped here.
        trimComments(false);
        addAll(models);
        if (shouldScrollToTop) {
            recyclerView.j(0);
        }
    }


}
