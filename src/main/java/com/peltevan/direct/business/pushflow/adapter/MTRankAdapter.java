/*
 * Renders one row of the live-room ranking. When the first item has showType 1, the row hides the
 * standard layout and shows a top-three panel instead; that panel is built lazily inside a
 * container and reused across binds. Otherwise the row shows rank, shop name, score and logo, plus
 * an animated badge for shops that are live. Each branch sets the visibility of both layouts,
 * because the same holder is recycled between the two forms.
 */
package com.peltevan.direct.business.pushflow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.module.MTRankItem;
import com.peltevan.direct.business.pushflow.widget.MTRankTop3Layout;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.librarybase.ui.view.CircleImageView;

import pl.droidsonroids.gif.GifImageView;

/**
 * 直播间排行榜ItemView
 */
public class MTRankAdapter  extends ItemViewHolder<MTRankItem> {
    /**
     * Container that holds at most one MTRankTop3Layout child, created on first use.
     */
    private LinearLayout mTop3Layout;
    private RelativeLayout mCommonLayout;
    private TextView item_num;
    private TextView item_name;
    private TextView item_hot;
    private RelativeLayout head_layout;
    private CircleImageView head_icon;
    private GifImageView head_live;
    private Context mContext;
    
    public MTRankAdapter(Context context, RecyclerView parent) {
        super(context, parent, R.layout.live_rank_item);

        this.mContext = context;
    }

    @Override
    protected void onViewCreated(View view) {
        mTop3Layout = view.findViewById(R.id.top3_layout);
        mCommonLayout = view.findViewById(R.id.common_layout);

        item_num = view.findViewById(R.id.item_num);
        item_name = view.findViewById(R.id.item_name);
        item_hot = view.findViewById(R.id.item_hot);
        head_layout = view.findViewById(R.id.head_layout);
        head_icon = view.findViewById(R.id.head_icon);
        head_live = view.findViewById(R.id.head_live);
    }

    @Override
    protected void onBindViewHolder(int position, MTRankItem data) {
        // Both conditions are needed. A showType 1 item at any other position, or position 0 with
        // any other showType, renders as a plain row.
        if (position == 0 && data.showType == 1) {
            mTop3Layout.setVisibility(View.VISIBLE);
            mCommonLayout.setVisibility(View.GONE);

            MTRankTop3Layout mRankLayout;
            // The panel is created only when the container is empty. Rebinding the same holder
            // therefore reuses the child at index 0 instead of stacking new panels.
            if (mTop3Layout.getChildCount() == 0) {
                mRankLayout = new MTRankTop3Layout(getContext());
                mTop3Layout.addView(mRankLayout);
            } else {
                mRankLayout = (MTRankTop3Layout) mTop3Layout.getChildAt(0);
            }
            // The panel is fed the whole rankResponse carried by the item, not this item's own
            // rank fields.
            mRankLayout.bindData(data.rankResponse);

        } else {
            mTop3Layout.setVisibility(View.GONE);
            mCommonLayout.setVisibility(View.VISIBLE);

            item_num.setText(data.getRankStr());
            item_name.setText(data.getShopName());
            item_hot.setText(data.getScoreFormat());

            // Live rows show the GIF view and a live background. Non-live rows clear both, so a
            // recycled holder does not keep them.
            if (data.isLive()) {
                head_live.setVisibility(View.VISIBLE);
                head_layout.setBackgroundResource(R.drawable.wdb_live_item_head_bg_live_top);
                // The first request fetches the GIF into a SimpleTarget. When it is ready, loadGif
                // issues a second request for the same URL straight into head_live, and that
                // second request is what plays in the row; the resource handed to the callback is
                // not displayed itself.
                Glide.with(getContext()).asGif().load(LIVE_GIF_URL).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        loadGif(resource, (GifDrawable) resource, transition);
                    }

                    public void loadGif(Object resource, GifDrawable gifDrawable, Transition<? super GifDrawable> transition) {
                        //播放动态图
                        Glide.with(getContext()).asGif().load(LIVE_GIF_URL).into(head_live);
                    }
                });
            } else {
                head_layout.setBackground(null);
                head_live.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getShopLogo())) {
                ImageManager.getInstance().loadInto(data.getShopLogo(), head_icon);
            } else {
                // Clearing the drawable when there is no logo stops a recycled row from showing
                // another shop's logo.
                head_icon.setImageDrawable(null);
            }
        }
    }


    /**
     * Address of the animated badge loaded onto live rows.
     */
    private static String LIVE_GIF_URL = "https://static.example/img-799f000001758dce25980a2166a4-unadjust_24_24.gif";
}
