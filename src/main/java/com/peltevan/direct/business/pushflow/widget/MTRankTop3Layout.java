/*
 * A custom LinearLayout that shows the first three entries of a ranking, plus the last and next
 * update times. Each constructor inflates the layout into this view and caches its children.
 * bindData chooses which of the three slots to show from the list size and fills each slot through
 * its own bind method. Each bind method sets the live indicator, the head background, the shop
 * logo, the name and the formatted score. Slot views keep their last state between calls, so each
 * bind sets or clears every value it controls, and a reused view shows only the latest data.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.module.MTRankItem;
import com.peltevan.direct.business.pushflow.module.MTRankResponse;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.librarybase.ui.view.CircleImageView;

import pl.droidsonroids.gif.GifImageView;

/**
 * 直播top3
 */
public class MTRankTop3Layout extends LinearLayout {

    /**
     * The context passed to the constructor; the inflation and the Glide calls use getContext()
     * instead.
     */
    private Context context;

    /**
     * Wraps all three slots. bindData hides it when the list is missing or empty.
     */
    private LinearLayout top3AllLayout;

    private LinearLayout top2Layout;
    private FrameLayout top2HeadLayout;
    private CircleImageView top2Head;
    private GifImageView top2Live;
    private TextView top2Name;
    private TextView top2Hot;


    private LinearLayout top1Layout;
    private FrameLayout top1HeadLayout;
    private CircleImageView top1Head;

    private GifImageView top1Live;
    private TextView top1Name;
    private TextView top1Hot;

    private LinearLayout top3Layout;
    private FrameLayout top3HeadLayout;
    private CircleImageView top3Head;
    private GifImageView top3Live;
    private TextView top3Name;
    private TextView top3Hot;

    /**
     * The row with the two update-time texts, shown only when both times are present.
     */
    private LinearLayout timeLayout;
    private TextView updateText;
    private TextView updateNextText;


    /**
     * The item last bound into each slot, set at the start of the matching bind method.
     */
    private MTRankItem item1;
    private MTRankItem item2;
    private MTRankItem item3;

    /**
     * Shared by all instances: the animated indicator loaded into every slot whose item is live.
     */
    private static String liveGifUrl = "https://cdn.shop.example/img-799f000001758dce25980a2166a4-unadjust_24_24.gif";

    public MTRankTop3Layout(Context context) {
        super(context);
        this.context = context;
        // The three constructors do the same setup, so the view works whether created in code or
        // inflated from XML.
        initViews(context);
    }

    public MTRankTop3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public MTRankTop3Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates with this view as the parent and attaches the result, so findViewById below
        // finds the layout's children inside this view.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_activity_top3_view, this);
        top3AllLayout = findViewById(R.id.activity_sort_top3all_ll);

        top2Layout = findViewById(R.id.activity_sort_top2_ll);
        top2HeadLayout = findViewById(R.id.activity_top2_head_ll);
        top2Head = findViewById(R.id.activity_top2_head);
        top2Live = findViewById(R.id.activity_top2_live);
        top2Name = findViewById(R.id.activity_top2_name);
        top2Hot = findViewById(R.id.activity_top2_hot);

        top1Layout = findViewById(R.id.activity_sort_top1_ll);
        top1HeadLayout = findViewById(R.id.activity_top1_head_ll);
        top1Head = findViewById(R.id.activity_top1_head);
        top1Live = findViewById(R.id.activity_top1_live);
        top1Name = findViewById(R.id.activity_top1_name);
        top1Hot = findViewById(R.id.activity_top1_hot);

        top3Layout = findViewById(R.id.activity_sort_top3_ll);
        top3HeadLayout = findViewById(R.id.activity_top3_head_ll);
        top3Head = findViewById(R.id.activity_top3_head);
        top3Live = findViewById(R.id.activity_top3_live);
        top3Name = findViewById(R.id.activity_top3_name);
        top3Hot = findViewById(R.id.activity_top3_hot);

        timeLayout = findViewById(R.id.activity_time_ll);
        updateText = findViewById(R.id.activity_time_update);
        updateNextText = findViewById(R.id.activity_time_update_next);
    }

    /**
     * bean itself is read without a null check, so callers must pass a non-null response.
     */
    public void bindData(MTRankResponse bean) {
        // Both times must be non-empty. TextUtils.isEmpty treats null as empty, so if either time
        // is missing the whole row is hidden rather than showing only half.
        if (!TextUtils.isEmpty(bean.getUpdateTime()) && !TextUtils.isEmpty(bean.getNextUpdateTime())) {
            updateText.setText(bean.getUpdateTime());
            updateNextText.setText(bean.getNextUpdateTime());
            timeLayout.setVisibility(VISIBLE);
        } else {
            timeLayout.setVisibility(GONE);
        }

        // This branch sets top3AllLayout back to VISIBLE, so a reused view shows later non-empty
        // lists after an empty list has hidden it.
        if (bean.getRankList() != null && bean.getRankList().size() > 0) {
            top3AllLayout.setVisibility(VISIBLE);

            // The slot count follows the list size. List index 0 goes to slot 1, index 1 to slot
            // 2, and index 2 to slot 3.
            int size = bean.getRankList().size();
            if (size == 1) {
                top1Layout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the unused slots' space, so the visible slots
                // stay where they would be in a full top three.
                top2Layout.setVisibility(View.INVISIBLE);
                top3Layout.setVisibility(View.INVISIBLE);
                bindTop1(bean.getRankList().get(0));
            } else if (size == 2) {
                top1Layout.setVisibility(View.VISIBLE);
                top2Layout.setVisibility(View.VISIBLE);
                top3Layout.setVisibility(View.INVISIBLE);
                bindTop1(bean.getRankList().get(0));
                bindTop2(bean.getRankList().get(1));
            } else if (size == 3) {
                top1Layout.setVisibility(View.VISIBLE);
                top2Layout.setVisibility(View.VISIBLE);
                top3Layout.setVisibility(View.VISIBLE);

                bindTop1(bean.getRankList().get(0));
                bindTop2(bean.getRankList().get(1));
                bindTop3(bean.getRankList().get(2));
            } else {
                // Lists longer than three are handled like size 3. For example, five items bind
                // indices 0, 1 and 2, and the rest are not shown.
                top1Layout.setVisibility(View.VISIBLE);
                top2Layout.setVisibility(View.VISIBLE);
                top3Layout.setVisibility(View.VISIBLE);

                bindTop1(bean.getRankList().get(0));
                bindTop2(bean.getRankList().get(1));
                bindTop3(bean.getRankList().get(2));
            }
        } else {
            top3AllLayout.setVisibility(GONE);
        }
    }

    /**
     * For a live item, slot 1 gets the live head background and the animated indicator. For other
     * items, it hides the indicator and removes the background entirely, where slots 2 and 3
     * switch to their own drawables.
     */
    private void bindTop1(final MTRankItem item) {
        item1 = item;

        if (item.isLive()) {
            top1HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live);
            top1Live.setVisibility(VISIBLE);

            // Once the first request for the GIF is ready, showGif starts a second request for the
            // same URL that targets the GifImageView directly.
            Glide.with(getContext()).asGif().load(liveGifUrl).into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    showGif((GifDrawable) resource, transition);
                }

                public void showGif(GifDrawable drawable, Transition<? super GifDrawable> transition) {
                    Glide.with(getContext()).asGif().load(liveGifUrl).into(top1Live);
                }
            });
        } else {
            top1Live.setVisibility(GONE);
            // A null background clears the live background from a slot that showed a live item
            // earlier.
            top1HeadLayout.setBackground(null);
        }

        // An empty logo skips the load and clears the previous shop's image.
        if (!TextUtils.isEmpty(item.getShopLogo())) {
            ImageManager.getInstance().loadInto(item.getShopLogo(), top1Head);
        } else {
            top1Head.setImageDrawable(null);
        }

        // The name and the already formatted score are shown as the item gives them.
        top1Name.setText(item.getShopName());
        top1Hot.setText(item.getScoreFormat());
    }


    /**
     * Same flow as bindTop1. The only difference is that a non-live item gets the slot-2 head
     * background instead of none.
     */
    private void bindTop2(final MTRankItem item) {
        item2 = item;
        if (item.isLive()) {
            top2HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live);
            top2Live.setVisibility(VISIBLE);

            // As in slot 1, the ready callback only triggers a second load straight into top2Live.
            Glide.with(getContext()).asGif().load(liveGifUrl).into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    showGif((GifDrawable) resource, transition);
                }

                public void showGif(GifDrawable drawable, Transition<? super GifDrawable> transition) {
                    Glide.with(getContext()).asGif().load(liveGifUrl).into(top2Live);
                }
            });
        } else {
            top2Live.setVisibility(GONE);
            // Replaces the live background with the slot-2 drawable, so a reused slot does not
            // keep showing it as live.
            top2HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live_top2);
        }
        if (!TextUtils.isEmpty(item.getShopLogo())) {
            ImageManager.getInstance().loadInto(item.getShopLogo(), top2Head);
        } else {
            top2Head.setImageDrawable(null);
        }

        top2Name.setText(item.getShopName());
        top2Hot.setText(item.getScoreFormat());
    }


    /**
     * Same flow as bindTop2, but with slot-3 views and the slot-3 head background for non-live
     * items.
     */
    private void bindTop3(final MTRankItem item) {
        item3 = item;

        if (item.isLive()) {
            top3HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live);
            top3Live.setVisibility(VISIBLE);

            // Same two-step GIF load as the other slots, ending in top3Live.
            Glide.with(getContext()).asGif().load(liveGifUrl).into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    showGif((GifDrawable) resource, transition);
                }

                public void showGif(GifDrawable drawable, Transition<? super GifDrawable> transition) {
                    Glide.with(getContext()).asGif().load(liveGifUrl).into(top3Live);
                }
            });
        } else {
            top3Live.setVisibility(GONE);
            // Non-live items in slot 3 switch back to the slot-3 background drawable.
            top3HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live_top3);
        }
        // An empty logo clears the earlier image, as in the other slots.
        if (!TextUtils.isEmpty(item.getShopLogo())) {
            ImageManager.getInstance().loadInto(item.getShopLogo(), top3Head);
        } else {
            top3Head.setImageDrawable(null);
        }

        // Name and score are written on every bind, so nothing from a previous item remains in
        // this slot.
        top3Name.setText(item.getShopName());
        top3Hot.setText(item.getScoreFormat());
    }
}
