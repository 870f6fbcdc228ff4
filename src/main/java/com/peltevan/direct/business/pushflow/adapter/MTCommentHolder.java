/*
 * Builds one live chat line as a single coloured string: the sender name, optionally followed by
 * "@" and a recipient, then the comment. The name part and the comment part get separate colours
 * chosen by message type. An admin badge image is shown beside the text for admin messages and
 * hidden otherwise.
 */
package com.peltevan.direct.business.pushflow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.module.MTCommentBean;
import com.peltevan.direct.library.imageloader.ImageManager;

/**
 * 直播弹幕ViewHolder
 */
public class MTCommentHolder extends ItemViewHolder<MTCommentBean> {
    private static Logger logger = LoggerFactory.getLogger("CommentViewHolder");
    TextView mTvText;
    TextView mTvName;
    TextView mTvComment;
    ImageView mImageAdmin;

    /**
     * Only the text view and the admin badge are looked up, and this happens once in the
     * constructor rather than in a separate view-created callback.
     */
    public MTCommentHolder(Context context, RecyclerView parent) {
        super(context, parent, R.layout.live_comment_item);
        mTvText = itemView.findViewById(R.id.text);
        mImageAdmin = itemView.findViewById(R.id.image_admin);
    }

    @Override
    protected void onBindViewHolder(int position, MTCommentBean itemData) {
        logger.debug("updateChildView start + " + position);
        String comment;
        String name = itemData.getName();
        // Type 3 joins name and comment with a space. Other types use "：", or "：@recipient" plus a
        // space. For example, name "Ann", recipient "Bob" and comment "hi" give the name
        // "Ann：@Bob" (8 characters) and the text "Ann：@Bob hi".
        if (itemData.getType() == 3) {
            comment = name + " " + itemData.getComment();
        } else {
            if (itemData.getToUserName() != null && !itemData.getToUserName().isEmpty()) {
                name = name + "：@" + itemData.getToUserName();
                comment = name + " " + itemData.getComment();
            } else {
                comment = name + "：" + itemData.getComment();
            }
        }
        SpannableString spannableString = new SpannableString(comment);

        String nameColor = "#FFD0A0";
        String commentColor = "#FFFFFFFF";
        // By default the name is "#FFD0A0" and the comment is white. Type 0 makes the name
        // "#49D565", type 1 makes both parts "#49D565", and types 3 and 4 give the comment the
        // name's default colour.
        if (itemData.getType() == 0 || itemData.getType() == 1) {
            nameColor = "#49D565";
            if (itemData.getType() == 1) {
                commentColor = "#49D565";
            }
        } else if (itemData.getType() == 3 || itemData.getType() == 4) {
            commentColor = "#FFD0A0";
        }

        // The name span ends at name.length()+1, so it also covers the separator character that
        // follows the name. In the example above the name colour spans 0–9 and the comment colour
        // spans 9–12. Without a recipient, "Ann：hi" colours "Ann：" (0–4) as the name.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)), 0, name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(commentColor)), name.length() + 1, comment.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (itemData.isAdmin()){
            mImageAdmin.setVisibility(View.VISIBLE);
            // A null badge URL leaves the badge visible with whatever image it already held.
            if(itemData.getAdminUrl()!=null){
                ImageManager.getInstance().loadInto(itemData.getAdminUrl(), mImageAdmin);
            }
        }else {
            mImageAdmin.setVisibility(View.GONE);
        }

        logger.debug(spannableString + " " + name.length());
        mTvText.setText(spannableString);
    }
}
