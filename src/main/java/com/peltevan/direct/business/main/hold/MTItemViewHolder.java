/*
 * Binds one live-broadcast entry to a RecyclerView row. onViewCreated looks up every child view
 * once, and onBindViewHolder then does all the work for each bind. It first moves the item's
 * liveNewStatus forward based on the current time. It then shows exactly one status panel (audit
 * result, live, paused, not started or ended) and applies proxy, shop and ad rules on top of that
 * panel. Finally it attaches click listeners that forward to item.mainListEntry. Rows are reused
 * across items, so each bind has to set the visibility of every view it may have changed on an
 * earlier item.
 */
package com.peltevan.direct.business.main.hold;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.peltevan.direct.R;
import com.peltevan.direct.business.main.config.LiveConfigManager;
import com.peltevan.direct.business.main.model.MTLiveItem;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;

import kotlin.Unit;

/**
 * 直播列表viewHolder
 */
public class MTItemViewHolder extends ItemViewHolder<MTLiveItem> {
    /**
     * Root of the row; a click on it forwards to onLiveItemClick with the bind-time position.
     */
    private View mLiveItemView;
    private ImageView mImageView = null;
    private ImageView mTestImageView = null;
    private TextView mNameView = null;
    private TextView mTimeView = null;
    private View mProxyView;
    private TextView mLiveProxyTv;
    private View mShowInshop;
    private View mTopSpaceView;
    private TextView mNumView;
    private View mOptView;
    //审核结果
    private View mCheckView, mDivView, mCheckingView;
    private TextView mCheckFailView;//审核失败
    private Context mContext;
    //回放状态
    private TextView mCantReviewView, mCanReviewView;
    //直播状态
    private View mStatusView;
    private View mInLiveView, mPauseView, mNoStartLiveView, mHasEndView;

    //操作
    private View mPlayView, mConsoleView, mDataView, mShareView, mAdView, mResumeView;
    //直播标签、绑定课程
    private TextView mLiveTagView, mLiveBindView;

    //投放广告
    private View mADStatusView;
    private View mADNoCreateView, mADHaveCreateView, mADHaveFinishView;

    //通知信息
    private View mNoticeView;

    /**
     * Lead window in milliseconds: 15 * 60 * 1000 = 900000. A not-started row shows its play
     * button once now plus this window reaches startTime.
     */
    private static long TIMEGAP = 15 * 60 * 1000;


    /**
     * The base class inflates live_live_item_layout; the context is kept for the toasts and the
     * audit dialog.
     */
    public MTItemViewHolder(Context context, RecyclerView rv) {
        super(context, rv, R.layout.live_live_item_layout);
        this.mContext = context;
    }

    @Override
    protected void onBindViewHolder(int position, final MTLiveItem item) {
        // An image load starts only for a non-empty prePost; otherwise no load call is made.
        if (!TextUtils.isEmpty(item.prePost)) {
            ImageManager.getInstance().loadInto(item.prePost, mImageView);
        } else {
            mImageView.setImageDrawable(null);
        }
        // The notice view is hidden on every bind, and only the -100 branch shows it again. This
        // keeps a reused row from showing another item's notice.
        mNoticeView.setVisibility(View.GONE);
        // The trial badge shows only when trialType is exactly "1"; any other value, including
        // null, hides it.
        if ("1".equals(item.trialType)) {
            mTestImageView.setVisibility(View.VISIBLE);
        } else {
            mTestImageView.setVisibility(View.GONE);
        }
        mNameView.setText(item.liveTitle);
        mTimeView.setText(item.liveTime);
        // The top spacer is shown only on the first row of the list.
        if (position == 0) {
            mTopSpaceView.setVisibility(View.VISIBLE);
        } else {
            mTopSpaceView.setVisibility(View.GONE);
        }
        // The proxy label is reset first, so only proxyLive == 2 makes it visible.
        mLiveProxyTv.setVisibility(View.GONE);
        if (item.proxyLive == 1) {//开启代理
            mProxyView.setVisibility(View.VISIBLE);
        } else if (item.proxyLive == 2) {//被代理
            mProxyView.setVisibility(View.GONE);
            mLiveProxyTv.setVisibility(View.VISIBLE);
            if (item.proxyLiveStatus == 0) {
                mLiveProxyTv.setText("已取消代理");
                mLiveProxyTv.setBackgroundResource(R.drawable.live_item_gren_bg);
            } else if (item.proxyLiveStatus == 1) {
                mLiveProxyTv.setText("代理");
                mLiveProxyTv.setBackgroundResource(R.drawable.live_item_red_bg);
            }
        } else {
            mProxyView.setVisibility(View.GONE);
        }
        // Corrects the status against the clock and writes the result back into the item. Not
        // started (200) or paused (150) with startTime already reached becomes live (100).
        if ((item.liveNewStatus == 200 || item.liveNewStatus == 150) && item.startTime <= TimeUtils.currentTimeMillis()) {
            //按当前时间修正状态 200 -》100 150 -》100
            item.liveNewStatus = 100;
        }
        // Must run after the previous check. An item at 200 with now past both startTime and
        // endTime goes 200 to 100 here, then 100 to 300. Example: start 1000, end 2000, now 3000
        // gives 300 in one bind. A paused item moved to 100 above can end up at 300 the same way.
        if ((item.liveNewStatus == 200 || item.liveNewStatus == 100) && item.endTime <= TimeUtils.currentTimeMillis()) {
            //按当前时间修正状态 200 -》300 100 -》300
            item.liveNewStatus = 300;
        }

        // Negative statuses are audit outcomes. They hide the live status panel and the operation
        // bar and show the failure text instead.
        if (item.liveNewStatus < 0) {
            //待审核：-100：审核不通过；-50：已取消
            mStatusView.setVisibility(View.GONE);
            mCheckView.setVisibility(View.VISIBLE);
            mCheckingView.setVisibility(View.GONE);
            mCheckFailView.setVisibility(View.VISIBLE);

            mDivView.setVisibility(View.GONE);
            mOptView.setVisibility(View.GONE);
            if (item.liveNewStatus == -50) {
                mCheckFailView.setText("已取消");
            } else if (item.liveNewStatus == -100) {
                mCheckFailView.setText("审核未通过");
                mNoticeView.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so it always opens the dialog for the
                // item currently bound.
                mNoticeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNotice(item);
                    }
                });
            }
        } else if (item.liveNewStatus == 0) {
            //审核中：0：审核中
            mStatusView.setVisibility(View.GONE);
            // Status 0 (under review) shows the checking view and hides the failure text.
            mCheckView.setVisibility(View.VISIBLE);
            mCheckingView.setVisibility(View.VISIBLE);
            mCheckFailView.setVisibility(View.GONE);

            mDivView.setVisibility(View.GONE);
            mOptView.setVisibility(View.GONE);
        } else if (item.liveNewStatus == 100) {
            //直播中：100：直播中
            mStatusView.setVisibility(View.VISIBLE);
            mInLiveView.setVisibility(View.VISIBLE);
            mPauseView.setVisibility(View.GONE);
            mNoStartLiveView.setVisibility(View.GONE);
            mHasEndView.setVisibility(View.GONE);

            mCanReviewView.setVisibility(View.INVISIBLE);
            mCantReviewView.setVisibility(View.INVISIBLE);

            mCheckView.setVisibility(View.GONE);

            mDivView.setVisibility(View.VISIBLE);
            mOptView.setVisibility(View.VISIBLE);
            // The correction above has already turned live items whose endTime had passed into
            // 300. So this check normally sees now < endTime and shows the resume button.
            if (TimeUtils.currentTimeMillis() >= item.endTime) {
                mResumeView.setVisibility(View.GONE);
            } else {
                mResumeView.setVisibility(View.VISIBLE);
            }
            mPlayView.setVisibility(View.GONE);
            mDataView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.VISIBLE);
            // Records in the LIVE module storage that a live broadcast exists. commit() writes
            // synchronously, and nothing in this holder ever sets the flag back to false.
            MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_have_living_live", true).commit();
        } else if (item.liveNewStatus == 150) {
            //暂停中：150：暂停中
            mStatusView.setVisibility(View.VISIBLE);
            mInLiveView.setVisibility(View.GONE);
            mPauseView.setVisibility(View.VISIBLE);
            mNoStartLiveView.setVisibility(View.GONE);
            mHasEndView.setVisibility(View.GONE);

            mCanReviewView.setVisibility(View.INVISIBLE);
            mCantReviewView.setVisibility(View.INVISIBLE);

            mCheckView.setVisibility(View.GONE);

            mDivView.setVisibility(View.VISIBLE);
            mOptView.setVisibility(View.VISIBLE);
            mResumeView.setVisibility(View.VISIBLE);
            mPlayView.setVisibility(View.GONE);
            mDataView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.VISIBLE);
        } else if (item.liveNewStatus == 200) {
            //未开始：200：未开始
            mStatusView.setVisibility(View.VISIBLE);
            mInLiveView.setVisibility(View.GONE);
            mPauseView.setVisibility(View.GONE);
            mNoStartLiveView.setVisibility(View.VISIBLE);
            mHasEndView.setVisibility(View.GONE);

            mCanReviewView.setVisibility(View.INVISIBLE);
            mCantReviewView.setVisibility(View.INVISIBLE);

            mCheckView.setVisibility(View.GONE);

            mDivView.setVisibility(View.VISIBLE);
            mOptView.setVisibility(View.VISIBLE);
            // Example: startTime 10:10 and now 10:00 gives 10:15 >= 10:10, so play is shown. With
            // startTime 10:30 play stays hidden. Resume is hidden for not-started items in both
            // cases.
            long nowTime = TimeUtils.currentTimeMillis();
            nowTime += TIMEGAP;

            if (nowTime >= item.startTime) {
                mPlayView.setVisibility(View.VISIBLE);
                mResumeView.setVisibility(View.GONE);
            } else {
                mPlayView.setVisibility(View.GONE);
                mResumeView.setVisibility(View.GONE);
            }
            mDataView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.VISIBLE);
        } else if (item.liveNewStatus == 300) {
            // 已结束：300：已结束
            mStatusView.setVisibility(View.VISIBLE);
            mInLiveView.setVisibility(View.GONE);
            mPauseView.setVisibility(View.GONE);
            mNoStartLiveView.setVisibility(View.GONE);
            mHasEndView.setVisibility(View.VISIBLE);

            mCheckView.setVisibility(View.GONE);

            mDivView.setVisibility(View.VISIBLE);
            mOptView.setVisibility(View.VISIBLE);
            mPlayView.setVisibility(View.GONE);
            mResumeView.setVisibility(View.GONE);
            mDataView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.VISIBLE);

            // Only ended items show the replay label. The live, paused and not-started branches
            // set both replay labels to INVISIBLE.
            showReveiwStatus(item.replayStatus);
        } else {//默认 不显示 无回放状态 操作按钮
            // Any status that is not listed above hides the status panel, the audit panel and all
            // operation buttons.
            mStatusView.setVisibility(View.GONE);

            mCheckView.setVisibility(View.GONE);

            mDivView.setVisibility(View.GONE);
            mOptView.setVisibility(View.GONE);
            mPlayView.setVisibility(View.GONE);
            mResumeView.setVisibility(View.GONE);
            mDataView.setVisibility(View.GONE);
            mShareView.setVisibility(View.GONE);

        }
        // Reads the status after the time correction, so a not-started item that has just become
        // live loses its reservation count.
        bindReservationAndProxyText(item);
        // Runs after the status branch and overrides it. A proxied item (proxyLive 2) never gets
        // play or resume, whatever its status.
        if (item.proxyLive == 2) {
            mResumeView.setVisibility(View.GONE);
            mPlayView.setVisibility(View.GONE);
        }
        // The console button needs one of the four displayable statuses and also not being
        // proxied.
        if (item.liveNewStatus == 100 || item.liveNewStatus == 150 || item.liveNewStatus == 200 || item.liveNewStatus == 300) {
            if (item.proxyLive == 2) {
                mConsoleView.setVisibility(View.GONE);
            } else {
                mConsoleView.setVisibility(View.VISIBLE);
            }
        } else {
            mConsoleView.setVisibility(View.GONE);
        }

        // The in-shop marker stays hidden for audit statuses (<= 0) even when showInShop is set.
        if (item.showInShop == 0 || item.liveNewStatus <= 0) {//展示中间列表
            mShowInshop.setVisibility(View.GONE);
        } else {
            mShowInshop.setVisibility(View.VISIBLE);
        }

        // The ad area appears only when inAdWhite is "1" and trialType is exactly "0". All three
        // ad sub-views are cleared first, so at most one shows afterwards.
        if ("1".equals(item.inAdWhite) && "0".equals(item.trialType)) {
            //已接入推广视图
            mAdView.setVisibility(View.VISIBLE);
            mADStatusView.setVisibility(View.VISIBLE);

            mADNoCreateView.setVisibility(View.GONE);
            mADHaveCreateView.setVisibility(View.GONE);
            mADHaveFinishView.setVisibility(View.GONE);
            // A row that has not ended shows either "not created" or "created". An ended row shows
            // "finished" only if an adId exists, and otherwise shows none of the three.
            if (item.liveNewStatus != 300) {
                if (TextUtils.isEmpty(item.adId)) {//2.是否创建推广
                    //未创建推广
                    mADNoCreateView.setVisibility(View.VISIBLE);
                } else {
                    //已创建推广
                    mADHaveCreateView.setVisibility(View.VISIBLE);
                }
            } else {
                if (!TextUtils.isEmpty(item.adId)) {
                    //已创建推广-投放结束
                    mADHaveFinishView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mAdView.setVisibility(View.GONE);
            mADStatusView.setVisibility(View.GONE);
        }

        // Every listener below is created again on each bind. Each one captures the current item
        // and the position passed to this bind.
        mLiveItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                item.mainListEntry.onItemEnter(position, item);
            }
        });
        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instead of calling onItemTrialStart directly, the call is passed as a lambda to
                // LiveConfigManager.loadLiveConfig.
                LiveConfigManager.INSTANCE.loadLiveConfig(() -> playItem(item, position));

            }

            // Returns a Unit-typed value so the lambda fits a Kotlin function type that returns
            // Unit.
            private static final Unit playItem(MTLiveItem item, int position) {
                item.mainListEntry.onItemTrialStart(position, item);
                return null;
            }
        });
        mResumeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resume goes through loadLiveConfig in the same way as play.
                LiveConfigManager.INSTANCE.loadLiveConfig(() -> resumeItem(item, position));
            }

            private static final Unit resumeItem(MTLiveItem item, int position) {
                item.mainListEntry.onItemStart(position, item);
                return null;
            }
        });
        mConsoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.mainListEntry.onItemConsole(position, item);
            }
        });
        mDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.mainListEntry.onItemDetail(position, item);
            }
        });
        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A proxied item whose proxy was cancelled (proxyLiveStatus 0) shows a toast and
                // never reaches onItemShare.
                if (item.proxyLive == 2 && item.proxyLiveStatus == 0) {
                    //已取消代理后不能分享
                    ToastUtil.showToast(mContext, "本次直播已取消代理，不支持分享");
                    return;
                }
                item.mainListEntry.onItemShare(position, item);
            }
        });
        mProxyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.mainListEntry.onItemAgent(position, item);
            }
        });
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same cancelled-proxy rule applies to the ad action.
                if (item.proxyLive == 2 && item.proxyLiveStatus == 0) {
                    //已取消代理后不能推广
                    ToastUtil.showToast(mContext, "本次直播已取消代理，不支持推广");
                    return;
                }
                item.mainListEntry.onItemAdClick(position, item);
            }
        });
        //直播标签、绑定课程
        if (item.liveType == 0) {
            // liveType 0 hides both the tag and the course-binding label.
            mLiveBindView.setVisibility(View.GONE);
            mLiveTagView.setVisibility(View.GONE);
        } else {
            mLiveBindView.setVisibility(View.GONE);
            mLiveTagView.setVisibility(View.GONE);
            // The tag is shown only when liveTag is non-empty.
            if (!TextUtils.isEmpty(item.liveTag)) {
                mLiveTagView.setVisibility(View.VISIBLE);
                mLiveTagView.setText(item.liveTag);
            }

            // relationStatus 0 shows the "not linked" text, and any other value shows the linked
            // course message. A null relationInfo leaves the label hidden.
            if (item.relationInfo != null) {
                if (item.relationInfo.relationStatus == 0) {
                    mLiveBindView.setVisibility(View.VISIBLE);
                    mLiveBindView.setText("未关联");
                } else {
                    mLiveBindView.setVisibility(View.VISIBLE);
                    mLiveBindView.setText("已关联课程：" + item.relationInfo.relationMsg);
                }
            }
        }
    }

    @Override
    protected void onViewCreated(View view) {
        // Every field assigned here is used by onBindViewHolder without a null check, so this
        // lookup has to happen before any bind.
        mLiveItemView = view.findViewById(R.id.live_item_view);
        mImageView = view.findViewById(R.id.live_item_img_view);
        mTestImageView = view.findViewById(R.id.live_item_test_img_view);
        mNameView = view.findViewById(R.id.live_item_name_view);
        mTimeView = view.findViewById(R.id.live_item_time_view);

        mStatusView = view.findViewById(R.id.live_item_status_view);
        mInLiveView = view.findViewById(R.id.live_item_inlive_view);
        mPauseView = view.findViewById(R.id.live_item_pause_view);
        mNoStartLiveView = view.findViewById(R.id.live_item_notstart_view);
        mHasEndView = view.findViewById(R.id.live_item_hasend_view);

        mNumView = view.findViewById(R.id.live_item_num_view);

        mCantReviewView = view.findViewById(R.id.live_item_cant_review_view);
        mCanReviewView = view.findViewById(R.id.live_item_can_review_view);

        mCheckView = view.findViewById(R.id.live_item_check_view);
        mCheckingView = view.findViewById(R.id.live_item_checking_view);
        mCheckFailView = view.findViewById(R.id.live_item_checkfail_view);

        mDivView = view.findViewById(R.id.live_item_div_view);
        mOptView = view.findViewById(R.id.live_item_opt_view);
        mPlayView = view.findViewById(R.id.live_item_play_view);
        mResumeView = view.findViewById(R.id.live_item_resume_view);
        mConsoleView = view.findViewById(R.id.live_item_console_view);
        mDataView = view.findViewById(R.id.live_item_data_view);
        mShareView = view.findViewById(R.id.live_item_share_view);
        mAdView = view.findViewById(R.id.live_item_ad_view);

        mProxyView = view.findViewById(R.id.live_item_proxy_view);

        mShowInshop = view.findViewById(R.id.show_in_shop_view);
        mTopSpaceView = view.findViewById(R.id.top_space_layout);
        //投放广告
        mADStatusView = view.findViewById(R.id.live_item_ad_status_view);
        mADNoCreateView = view.findViewById(R.id.live_item_ad_no_create_view);
        mADHaveCreateView = view.findViewById(R.id.live_item_ad_have_create_view);
        mADHaveFinishView = view.findViewById(R.id.live_item_ad_have_finish_view);

        mNoticeView = view.findViewById(R.id.notice_layout);
        //直播标签、绑定课程
        mLiveTagView = view.findViewById(R.id.live_item_liveTag_view);
        mLiveBindView = view.findViewById(R.id.live_item_bind_view);

        mLiveProxyTv = view.findViewById(R.id.live_item_proxy_tv);//代理标签

    }


    /**
     * 展示预约人数（未开始时）与代理人数
     */
    private void bindReservationAndProxyText(final MTLiveItem liveItem) {
        // Reservations count only for not-started items (200). The proxy count is shown for any
        // status once it is positive.
        boolean showReservation = liveItem.liveNewStatus == 200;
        boolean showProxy = liveItem.proxyCount > 0;
        // INVISIBLE rather than GONE keeps the row height the same when there is no count.
        if (!showReservation && !showProxy) {
            mNumView.setVisibility(View.INVISIBLE);
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (showReservation) {
            // A null or empty subscribeAmt is shown as "0".
            String str = TextUtils.isEmpty(liveItem.subscribeAmt) ? "0" : liveItem.subscribeAmt;
            builder.append(str);
            builder.append("人已预约");
        }
        if (showProxy) {
            // The separator is added only when the reservation part was written. Example: status
            // 200, subscribeAmt "12", proxyCount 3 gives "12人已预约 · 3人已代理". Status 100 with
            // proxyCount 3 gives "3人已代理".
            if (builder.length() > 0) {
                builder.append(" · ");
            }
            builder.append(liveItem.proxyCount);
            builder.append("人已代理");
        }
        mNumView.setText(builder.toString());
        mNumView.setVisibility(View.VISIBLE);

    }

    /**
     * Maps a replay status code to a message and picks one of the two labels. When canreview is
     * true, the message goes to mCanReviewView. When it is false, it goes to mCantReviewView and
     * the other label is GONE.
     */
    private void showReveiwStatus(int l) {
        boolean canreview = true;
        String message = "";
        switch (l) {
            case -500: {
                message = "回放已过期";
                canreview = true;
                break;
            }
            case 100: {
                message = "回放生成中";
                canreview = true;
                break;
            }
            case -250: {
                message = "回放已生成-剪辑未通过";
                canreview = false;
                break;
            }
            case 250: {
                message = "回放已生成";
                canreview = false;
                break;
            }
            case 200: {
                message = "回放已生成-可剪辑";
                canreview = false;
                break;
            }
            case 300: {
                message = "回放已生成-剪辑审核中";
                canreview = false;
                break;
            }
            case 400: {
                message = "回放已生成-已剪辑";
                canreview = false;
                break;
            }
            case -200: {
                message = "回放生成失败，请反馈客服";
                canreview = true;
                break;
            }
            case -100: {
                message = "无回放";
                canreview = true;
                break;
            }
            default: {
                // Unknown codes produce an empty message, which the check below turns into both
                // labels INVISIBLE.
                message = "";
                canreview = false;
            }
        }

        // An empty message keeps both labels' space with INVISIBLE instead of collapsing them.
        if (TextUtils.isEmpty(message)) {
            mCantReviewView.setVisibility(View.INVISIBLE);
            mCanReviewView.setVisibility(View.INVISIBLE);
        } else {
            if (canreview) {
                mCantReviewView.setVisibility(View.GONE);
                mCanReviewView.setVisibility(View.VISIBLE);
                mCanReviewView.setText(message);
            } else {
                mCantReviewView.setVisibility(View.VISIBLE);
                mCanReviewView.setVisibility(View.GONE);
                mCantReviewView.setText(message);
            }
        }
    }

    private void showNotice(MTLiveItem item) {
        // The message is the failure reason followed by "，", then the fixed contact text. With no
        // reason, only the contact text is shown.
        String msg = "";
        if (!TextUtils.isEmpty(item.auditFailReason)) {
            msg = item.auditFailReason + "，";
        }
        msg = msg + "如有疑问可联系微店客服。";
        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(mContext).setTitle(msg)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Back presses and outside touches do not close the dialog, so only the positive button
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
