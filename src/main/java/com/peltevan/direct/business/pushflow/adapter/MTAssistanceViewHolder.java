/*
 * Binds one entry of an invitation ranking: the rank, shown as a medal image or as text, then the
 * avatar, name, phone and invite count. Only the first row shows a top spacer. Every bind sets the
 * visibility of both rank views explicitly, so a recycled row never keeps the other display mode.
 */
package com.peltevan.direct.business.pushflow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.module.MTAssistanceItem;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.librarybase.ui.view.CircleImageView;

public class MTAssistanceViewHolder extends ItemViewHolder<MTAssistanceItem> {

    private TextView itemSort;
    private ImageView itemSortImg;
    private TextView itemTitle;
    private TextView itemSubtitle;
    private TextView itemNum;
    private CircleImageView itemHead;

    private LinearLayout mSpaceLayout;

    public MTAssistanceViewHolder(Context context, RecyclerView parent) {
        super(context, parent, R.layout.live_assistance_layout);
    }

    @Override
    protected void onViewCreated(View view) {
        mSpaceLayout = itemView.findViewById(R.id.space_layout);
        itemSort = itemView.findViewById(R.id.item_sort);
        itemSortImg = itemView.findViewById(R.id.item_sort_img);
        itemHead = itemView.findViewById(R.id.item_head);
        itemTitle = itemView.findViewById(R.id.item_title);
        itemSubtitle = itemView.findViewById(R.id.item_subtitle);
        itemNum = itemView.findViewById(R.id.item_num);
    }

    @Override
    protected void onBindViewHolder(int position, MTAssistanceItem itemData) {

        if (itemData == null) return;

        // The spacer is shown only at position 0, which gives the list a gap above its first
        // entry. Other positions hide it again because holders are recycled.
        if (position == 0) {
            mSpaceLayout.setVisibility(View.VISIBLE);
        } else {
            mSpaceLayout.setVisibility(View.GONE);
        }

        // Ranks "1", "2" and "3" hide the number text and show a medal drawable. Any other value,
        // such as "7", hides the image and shows "7" as text. The comparison is on strings, so
        // "01" takes the text branch.
        if (itemData.getRank().equals("1")) {
            itemSort.setVisibility(View.GONE);
            itemSortImg.setVisibility(View.VISIBLE);
            itemSortImg.setBackgroundResource(R.mipmap.ic_live_sort_one);
        } else if (itemData.getRank().equals("2")) {
            itemSort.setVisibility(View.GONE);
            itemSortImg.setVisibility(View.VISIBLE);
            itemSortImg.setBackgroundResource(R.mipmap.ic_live_sort_two);
        } else if (itemData.getRank().equals("3")) {
            itemSort.setVisibility(View.GONE);
            itemSortImg.setVisibility(View.VISIBLE);
            itemSortImg.setBackgroundResource(R.mipmap.ic_live_sort_three);
        } else {
            itemSort.setVisibility(View.VISIBLE);
            itemSortImg.setVisibility(View.GONE);
            itemSort.setText(itemData.getRank());
        }

        // With an empty URL the avatar is not reloaded, so the image view keeps whatever it held
        // before.
        if (!TextUtils.isEmpty(itemData.getHeadImg()))
            ImageManager.getInstance().loadInto(itemData.getHeadImg(), itemHead);

        itemTitle.setText(itemData.getUserName());
        itemSubtitle.setText(itemData.getPhone());
        // Appending an empty string yields a String, so the CharSequence overload of setText is
        // used.
        itemNum.setText(itemData.getInvited() + "");
    }
}
