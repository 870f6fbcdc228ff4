/*
 * Binds one live-broadcast row of a RecyclerView list to a WDLiveItem. onViewCreated looks up each
 * child view once into the public fields. onBindViewHolder then fills the text and poster,
 * corrects the item's liveStatus against the current time, and switches child visibility by that
 * status. Click listeners on the row and its action buttons pass the bound position and item to
 * the item's own listener. The status correction is written back into the model, so later binds of
 * the same item see the corrected value.
 */
package com.peltevan.direct.business.main.hold;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.infra.app.ext.image.ImageLoader;
import base.infra.app.ext.common.time.TimeUtil;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.main.model.WDLiveItem;
import com.qualator.lib.imagehunter.Format;

public class WDLiveItemViewHolder extends ItemViewHolder<WDLiveItem> {

    // How long before the scheduled start the play button is offered (ms)
    public static long TIMEGAP = 900000L;

        /**
         * Child views cached by onViewCreated and reused on every bind of a recycled row.
         */
        public View mLiveItemView;
        public ImageView mImageView = null;
        public TextView mNameView = null;
        public TextView mTimeView = null;
        public View mStatusView;
        public View mInLiveView;
        public View mNoStartLiveView;
        public View mHasEndView;
        public TextView mNumView;

        /**
         * Shown for status 0 or below, in place of the status strip and the action row.
         */
        public View mCheckView;
        public View mCheckingView;
        public View mCheckFailView;
        public View mDivView;

        /**
         * Action row; its buttons get fresh click listeners on each bind.
         */
        public View mOptView;
        public View mPlayView;
        public View mResumeView;
        public View mDataView;
        public View mShareView;

        /**
         * Badge and spacer; the spacer is shown only above the first row.
         */
        public View mShowInshop;
        public View mTopSpaceView;

        /**
         * Passes the row layout resource to the base holder; the views are found later in
         * onViewCreated.
         */
        public WDLiveItemViewHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.live_live_item_layout);
        }

        @Override
        public void onViewCreated(View itemView) {
            mLiveItemView = itemView.findViewById(R.id.live_item_view);
            mImageView = (ImageView) itemView.findViewById(R.id.live_item_img_view);
            mNameView = (TextView) itemView.findViewById(R.id.live_item_name_view);
            mTimeView = (TextView) itemView.findViewById(R.id.live_item_time_view);
            mStatusView = itemView.findViewById(R.id.live_item_status_view);
            mInLiveView = itemView.findViewById(R.id.live_item_inlive_view);
            mNoStartLiveView = itemView.findViewById(R.id.live_item_notstart_view);
            mHasEndView = itemView.findViewById(R.id.live_item_hasend_view);
            mNumView = (TextView) itemView.findViewById(R.id.live_item_num_view);
            mCheckView = itemView.findViewById(R.id.live_item_check_view);
            mCheckingView = itemView.findViewById(R.id.live_item_checking_view);
            mCheckFailView = itemView.findViewById(R.id.live_item_checkfail_view);
            mDivView = itemView.findViewById(R.id.live_item_div_view);
            mOptView = itemView.findViewById(R.id.live_item_opt_view);
            mPlayView = itemView.findViewById(R.id.live_item_play_view);
            mResumeView = itemView.findViewById(R.id.live_item_resume_view);
            mDataView = itemView.findViewById(R.id.live_item_data_view);
            mShareView = itemView.findViewById(R.id.live_item_share_view);
            mShowInshop = itemView.findViewById(R.id.show_in_shop_view);
            mTopSpaceView = itemView.findViewById(R.id.top_space_layout);
        }

        @Override
        public void onBindViewHolder(final int position, final WDLiveItem liveItem) {
            // With no poster URL, no new load is made and the image is cleared, so a recycled
            // view does not keep the previous item's image.
            if (!TextUtils.isEmpty(liveItem.prePost)) {
                ImageLoader.getInstance().with(WDLiveApp.WDLiveAppContext).decodeFormat(Format.RGB_565).load(liveItem.prePost).into(mImageView);
            } else {
                mImageView.setImageDrawable(null);
            }

            mNameView.setText(liveItem.liveTitle);
            mTimeView.setText(liveItem.liveTime);
            // Only the first row shows the top spacer; both branches set visibility because
            // holders are recycled across positions.
            if (position == 0) {
                mTopSpaceView.setVisibility(View.VISIBLE);
            } else {
                mTopSpaceView.setVisibility(View.GONE);
            }

            // Correct the status locally from the start and end times
            if ((liveItem.liveStatus == 2) && liveItem.startTime <= TimeUtil.getCurrentTime()) {
                liveItem.liveStatus = 1;
            }
            if ((liveItem.liveStatus == 1 || liveItem.liveStatus == 2) && liveItem.endTime <= TimeUtil.getCurrentTime()) {
                liveItem.liveStatus = 3;
            }


            // Each branch sets the views it relies on, since a recycled holder keeps whatever
            // visibility the previous item left.
            if (liveItem.liveStatus < 0) {
                // Negative status: the status strip and actions are hidden, and the check group
                // shows the failure view.
                mStatusView.setVisibility(View.GONE);
                mCheckView.setVisibility(View.VISIBLE);
                mCheckingView.setVisibility(View.GONE);
                mCheckFailView.setVisibility(View.VISIBLE);
                mDivView.setVisibility(View.GONE);
                mOptView.setVisibility(View.GONE);
            } else if (liveItem.liveStatus == 0) {
                // Status 0: the check group shows the in-progress view instead of the failure
                // view.
                mStatusView.setVisibility(View.GONE);
                mCheckView.setVisibility(View.VISIBLE);
                mCheckingView.setVisibility(View.VISIBLE);
                mCheckFailView.setVisibility(View.GONE);
                mDivView.setVisibility(View.GONE);
                mOptView.setVisibility(View.GONE);
            } else if (liveItem.liveStatus == 1) {
                // Status 1: in-live marker with the resume, data and share actions; play stays
                // hidden.
                mStatusView.setVisibility(View.VISIBLE);
                mInLiveView.setVisibility(View.VISIBLE);
                mNoStartLiveView.setVisibility(View.GONE);
                mHasEndView.setVisibility(View.GONE);
                mNumView.setVisibility(View.GONE);
                mCheckView.setVisibility(View.GONE);
                mDivView.setVisibility(View.VISIBLE);
                mOptView.setVisibility(View.VISIBLE);

                // Resume is offered only while the end time is still ahead.
                if (TimeUtil.getCurrentTime() >= liveItem.endTime) {
                    mResumeView.setVisibility(View.GONE);
                } else {
                    mResumeView.setVisibility(View.VISIBLE);
                }
                mPlayView.setVisibility(View.GONE);
                mDataView.setVisibility(View.VISIBLE);
                mShareView.setVisibility(View.VISIBLE);
            } else if (liveItem.liveStatus == 2) {
                // Status 2: not-started marker plus the subscription count, shown as the
                // subscribeAmt string followed by a fixed label.
                mStatusView.setVisibility(View.VISIBLE);
                mInLiveView.setVisibility(View.GONE);
                mNoStartLiveView.setVisibility(View.VISIBLE);
                mHasEndView.setVisibility(View.GONE);
                mNumView.setVisibility(View.VISIBLE);
                mNumView.setText(liveItem.subscribeAmt + "人已预约");
                mCheckView.setVisibility(View.GONE);
                mDivView.setVisibility(View.VISIBLE);
                mOptView.setVisibility(View.VISIBLE);

                // Play appears only inside the TIMEGAP window before the start: with the start 10
                // minutes ahead, now + 900000 ms reaches it and play shows; with the start 20
                // minutes ahead, neither play nor resume shows.
                if (TimeUtil.getCurrentTime() >= liveItem.startTime) {
                    mPlayView.setVisibility(View.GONE);
                    mResumeView.setVisibility(View.VISIBLE);
                } else if (TimeUtil.getCurrentTime() + TIMEGAP >= liveItem.startTime) {
                    mPlayView.setVisibility(View.VISIBLE);
                    mResumeView.setVisibility(View.GONE);
                } else {
                    mPlayView.setVisibility(View.GONE);
                    mResumeView.setVisibility(View.GONE);
                }
                mDataView.setVisibility(View.VISIBLE);
                mShareView.setVisibility(View.VISIBLE);

            } else if (liveItem.liveStatus == 3) {
                // Status 3: ended marker; only the data and share actions remain.
                mStatusView.setVisibility(View.VISIBLE);
                mInLiveView.setVisibility(View.GONE);
                mNoStartLiveView.setVisibility(View.GONE);
                mHasEndView.setVisibility(View.VISIBLE);
                mNumView.setVisibility(View.GONE);
                mCheckView.setVisibility(View.GONE);
                mDivView.setVisibility(View.VISIBLE);
                mOptView.setVisibility(View.VISIBLE);
                mPlayView.setVisibility(View.GONE);
                mResumeView.setVisibility(View.GONE);
                mDataView.setVisibility(View.VISIBLE);
                mShareView.setVisibility(View.VISIBLE);
            } else {
                // Any other status hides the status strip, the check group and the action row.
                mStatusView.setVisibility(View.GONE);
                mCheckView.setVisibility(View.GONE);
                mDivView.setVisibility(View.GONE);
                mOptView.setVisibility(View.GONE);
                mPlayView.setVisibility(View.GONE);
                mResumeView.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);
                mShareView.setVisibility(View.GONE);
            }
            // The badge needs both a nonzero showInShop and a positive status, so it never shows
            // for statuses 0 or below.
            if (liveItem.showInShop != 0 && liveItem.liveStatus > 0) {
                mShowInshop.setVisibility(View.VISIBLE);
            } else {
                mShowInshop.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind so they capture this bind's position and item;
            // each call goes through liveItem.listener, so the item must carry a listener before
            // any click.
            mLiveItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveItem.listener.onLiveWebview(position, liveItem);
                }
            });
            // Play, resume, data and share each go to a different listener callback with the same
            // position and item.
            mPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveItem.listener.onDetail(position, liveItem);
                }
            });
            mResumeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveItem.listener.onDetailFromList(position, liveItem);

                }
            });
            mDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveItem.listener.onWebview(position, liveItem);
                }
            });
            mShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveItem.listener.onShare(position, liveItem);
                }
            });
        }
    }
