/*
 * Runs the broadcaster's live-streaming screen, from beauty assets and permissions through the
 * stream pusher, the IM connection, the server's live details and a one-second check loop. Startup
 * is a strict chain: showLoadResourceView, initXMagic, initJalneLixPusher, then startInitJalnelixPusher,
 * which connects IM, starts pushing and calls getPushFlowInfo. Only that request's success fills
 * liveInfoBean and starts the loop. State is shared through the PushSettings singleton, where
 * getPlayStatus() 1 means pushing and 2 paused, and getLiveStatus() holds the server live status, with 200
 * shown as not started. IM callbacks update banners, pinned messages, goods, draw, rank and
 * red-packet views, and the finish dialog routes to pause, stop or leave.
 */
package com.peltevan.direct.business.pushflow;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.PermissionRequester;
import com.fenvolin.lib.wdpermission.handler.AbstractPermissionHandler;
import com.fenvolin.wdutils.AppUtils;
import com.fenvolin.wdutils.ToastUtils;
import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.adapter.MTCommentHolder;
import com.peltevan.direct.business.pushflow.dispatch.IMMessageManager;
import com.peltevan.direct.business.pushflow.module.MTAllBean;
import com.peltevan.direct.business.pushflow.module.MTAssistMsg;
import com.peltevan.direct.business.pushflow.module.MTBreakStream;
import com.peltevan.direct.business.pushflow.module.MTComment;
import com.peltevan.direct.business.pushflow.module.MTCommentBean;
import com.peltevan.direct.business.pushflow.module.MTDrawUpdateMsg;
import com.peltevan.direct.business.pushflow.module.MTGoodsBean;
import com.peltevan.direct.business.pushflow.module.MTGoodsExplainBean;
import com.peltevan.direct.business.pushflow.module.MTGoodsExplainMsg;
import com.peltevan.direct.business.pushflow.module.MTIMData;
import com.peltevan.direct.business.pushflow.module.MTInfoRequest;
import com.peltevan.direct.business.pushflow.module.MTMsgItem;
import com.peltevan.direct.business.pushflow.module.MTRankMsg;
import com.peltevan.direct.business.pushflow.module.MTRedPacket;
import com.peltevan.direct.business.pushflow.module.MTTweetBean;
import com.peltevan.direct.business.pushflow.module.MTUpGoodsBean;
import com.peltevan.direct.business.pushflow.poster.AnnouncementPresenter;
import com.peltevan.direct.business.pushflow.poster.AssistancePanel;
import com.peltevan.direct.business.pushflow.poster.FollowPushDialog;
import com.peltevan.direct.business.pushflow.poster.PosterShareManager;
import com.peltevan.direct.business.pushflow.sticker.MTStickerLibraryBottomDialog;
import com.peltevan.direct.business.pushflow.util.ClarityHelper;
import com.peltevan.direct.business.pushflow.util.PushFlowHelper;
import com.peltevan.direct.business.pushflow.util.PushSettings;
import com.peltevan.direct.business.pushflow.util.TextFormatter;
import com.peltevan.direct.business.pushflow.widget.AdminListDialog;
import com.peltevan.direct.business.pushflow.widget.BlacklistDialogFragment;
import com.peltevan.direct.business.pushflow.widget.CancelTopMsgSheet;
import com.peltevan.direct.business.pushflow.widget.CouponDialogFragment;
import com.peltevan.direct.business.pushflow.widget.DrawDialogFragment;
import com.peltevan.direct.business.pushflow.widget.LiveFinishDialog;
import com.peltevan.direct.business.pushflow.widget.LiveGoodsDialog;
import com.peltevan.direct.business.pushflow.widget.LiveRankDialog;
import com.peltevan.direct.business.pushflow.widget.LiveRedPacketDialog;
import com.peltevan.direct.business.pushflow.widget.MTClarityBottomDialog;
import com.peltevan.direct.business.pushflow.widget.MTTXToolsBottomDialog;
import com.peltevan.direct.business.pushflow.widget.MTCommentRecycleView;
import com.peltevan.direct.business.pushflow.widget.RedPacketInfoDialog;
import com.peltevan.direct.library.report.EventReporter;
import com.peltevan.direct.library.config.ConfigManager;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.PriceFormatter;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.peltevan.direct.library.network.NetworkUtil;
import com.tencent.xmagic.XMagicImpl;
import com.tencent.xmagic.XmagicLoadAssetsView;
import com.tencent.xmagic.module.XmagicResParser;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推流
 */

public class MTPushFlowActivity extends MTBaseActivity {
    /**
     * Millisecond thresholds used by mLiveCheckRunnable: 300000 ms (5 minutes) for the end-of-live
     * warning, 60000 ms for the one-minute-to-start toast and 900000 ms for the earliest moment
     * the room may stay open before the start time.
     */
    private static final int TIME_NOTICE5 = 5*60*1000;
    private static final int TIME_NOTICE1 = 60*1000;
    private static final int TIME_NOTICE15 = 15*60*1000;
    /**
     * Starts as the intent's "roomId" and is handed to IMMessageManager in onCreate;
     * getPushFlowInfo later overwrites it with the live's group id and passes the new value to
     * setGroupId.
     */
    private String mRoomId = "";
    /**
     * Parsed from the "liveDetailId" extra; it stays 0 when the extra is missing or empty, and
     * falls back to 100 with a toast when parsing fails, so every request below may run with one
     * of those values.
     */
    private long mLiveId;
    /**
     * Set after the near-end toast so the 5-minute warning fires once per activity instance, even
     * though the check runs every second.
     */
    private boolean isLive5Notice = false;
    /**
     * Counts seconds of pushing; showLiveStatus increments it only on ticks where the live is
     * started and the play status is 1, so paused ticks and pauses with the loop removed do not add time.
     */
    private int timeCounter = 0;
    private SimpleDialog mNetErrorDialog;
    private TextView live_time;
    private TextView live_status;
    private ImageView live_status_img;
    private TextView live_online;
    private TextView live_pv;
    private TextView live_tweet;
    /**
     * Process-wide state holder read and written by this screen, the dialogs and the check loop;
     * besides play and live status, its start, early and end notice flags are used here only as
     * once-only guards for toasts in mLiveCheckRunnable.
     */
    private PushSettings statusHelper = PushSettings.getInstance();
    private View mUpScreenView;
    private ImageView mUpScreenImageView;
    private TextView mUpScreenActTv;
    private TextView mUpScreenPriceTv;
    private View mRankLayout;
    private TextView mRankTv;
    private TextView mLiveDrawStatus;
    private RedPacketInfoDialog mRedPacketInfoDialog;
    private RelativeLayout live_pull_flow_msg_top_rl;
    private ImageView av;
    private TextView name;
    private TextView content;
    private LinearLayout live_top_good_explain_ll;
    private TextView live_top_good_explain_tv;
    private View mAssistanceBtn;
    private View mAssistanceSpace;
    private AssistancePanel mMTAssistance;
    /**
     * Stays null until startInitJalnelixPusher runs, which needs the beauty assets and the
     * permissions first; the tool buttons, play and pause paths therefore check it and show
     * permissionToast when it is missing.
     */
    private PushFlowController mMTPushFlowHelper;
    /**
     * Null until live.sellerLiveDetail succeeds; most click handlers and the check loop test it
     * (and getLiveInfo()) before reading live fields, and dialogs opened earlier are shown without
     * init.
     */
    private MTAllBean liveInfoBean;
    private MTCommentRecycleView mRecycleView;
    private ListRecyclerAdapter<MTCommentBean> mCommentAdapter;
    private PermissionRequester mWDPermission;
    /**
     * Pinch zoom value kept between 1 and 100 by onScale and copied into live_scale's progress,
     * whose listener passes it on to setZoom.
     */
    private float mScaleFactor = 1.0f;
    /**
     * Main-thread handler that carries the one-second tick plus the delayed explain lookup and the
     * delayed scale-bar hide; startTimeCheck re-creates it if it is ever null.
     */
    private Handler handler = new Handler();
    /**
     * Start and end times of the live in milliseconds, compared against TimeUtils.currentTimeMillis(); both stay
     * 0 until the detail request succeeds.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    private RelativeLayout mMTBeautyLayout = null; //美颜
    private View mBeautyPanelAboutView = null;
    /**
     * Gate that keeps at most one live.realTimeData request in flight; getRealTimeData clears it
     * before the call and every callback sets it back.
     */
    private boolean mRealTimeDataEnable = true;
    private MTIMData mImData = null;
    /**
     * Bottom-sheet dialogs are kept as fields so each click handler can skip creating a second
     * instance while the previous one is still added to the fragment manager.
     */
    private AdminListDialog mMTAdminBottomDialog;
    private LiveGoodsDialog mGoodsDialog;
    private DrawDialogFragment mDrawBottomDialog;
    private LiveFinishDialog finishDialog;
    private MTTXToolsBottomDialog mToolsDialog;
    private CouponDialogFragment mCouponDialog;
    private LiveRankDialog mMTRankDialog;
    private BlacklistDialogFragment mBlacklistDialog;
    private LiveRedPacketDialog mRedPacketDialog;
    private View liveBottomMenuDraw;
    private View liveBottomMenuCoupon;

    /**
     * Created once in initXMagic and bound to the pusher in startInitJalnelixPusher; onResume and
     * onPause forward to it only when it exists.
     */
    private XMagicImpl xMagic;//美颜

    /**
     * 获取美颜sdk资源
     */
    private void showLoadResourceView() {
        // Both branches end in the same parse-then-initXMagic step, so pusher setup always waits
        // until the beauty resources are on disk: immediately when the static flag says they were
        // copied, otherwise from the copy-finished listener.
        if (XmagicLoadAssetsView.isCopyedRes) {
            XmagicResParser.parseRes(this.getApplicationContext());
            initXMagic();
        } else {
            XmagicLoadAssetsView xmagicLoadAssetsView = new XmagicLoadAssetsView(this);
            xmagicLoadAssetsView.setOnAssetsLoadFinishListener(() -> {
                XmagicResParser.parseRes(this.getApplicationContext());
                initXMagic();
            });

            xmagicLoadAssetsView.copyRes();//加载资源文件
        }
    }

    /**
     * 开启美颜
     */
    private void initXMagic() {
       // Guarding on null keeps one XMagicImpl and means initJalneLixPusher, and so the permission
       // request and pusher start, runs only on the first call.
       if(xMagic == null){
           xMagic = new XMagicImpl(this, findViewById(R.id.mt_beauty_layout));
           initJalneLixPusher();
       }

    }

    private void showUpgradeDialog() {
        // Non-cancellable one-button notice; cancel and outside touches are disabled so the user
        // must tap the button to read past it.
        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this)
                .setTitle("美颜功能更新，参数已重置。如需修改请点击下方「直播工具」-「美颜」")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //关闭发商品/发优惠券弹框
    public void closeSendItemBottomDialog() {
        // Both dialogs are created lazily on first click, so either field may still be null here
        // and is only dismissed when present.
        if (mGoodsDialog != null) {
            mGoodsDialog.dismiss();
        }
        if (mCouponDialog != null) {
            mCouponDialog.dismiss();
        }
    }

    private ImageView mLiveMergeMsgImgeView;
    private TextView mLiveMergeMsgTextView;
    private LinearLayout mLiveMergeMsgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the IM manager's callbacks touch mRecycleView, which initCommentView
        // sets, but IM only connects later in startInitJalnelixPusher, so no message can arrive
        // before the views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushflow);
        // Clears the red-packet status left in the shared PushSettings singleton by any earlier
        // session, before getRedPacketInfo or IM messages set it again.
        PushSettings.getInstance().setRedPacketStatus("");
        // Keeps the display awake for the whole broadcast, since the camera preview is the only
        // screen content the host watches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String id = bundle.getString("liveDetailId");
            if (!TextUtils.isEmpty(id)) {
                try {
                    // For example "12345" gives 12345, while a non-numeric value such as "abc"
                    // lands in the catch, sets 100 and toasts the bad id.
                    mLiveId = Long.parseLong(id);
                } catch (Exception e) {
                    mLiveId = 100;
                    ToastUtil.show(this,"直播id错误 "+id);
                }
            }
            // May be null when the extra is absent; the later TextUtils.isEmpty check in
            // getPushFlowInfo treats null and "" alike.
            mRoomId = bundle.getString("roomId");
        }

        // Created with the intent room id only; connect() is deferred to startInitJalnelixPusher and
        // getPushFlowInfo.
        mMsgTool = new IMMessageManager(this,mRoomId);
        mMsgTool.setCallback(new IMMessageManager.MessageCallback() {
            @Override
            public void onStatus(String message) {
                // Status text from the IM layer is shown in the comment list as a system line
                // rather than as a toast.
                mRecycleView.addSystemComment(message);
            }

            @Override
            public void onConnecting() {
                // This callback is routed to onChannelKickoff, which pauses a running push and
                // asks whether to reconnect or leave.
                onChannelKickoff();
            }

            @Override
            public void onPushBatch(int msgType, ArrayList<MTMsgItem> data) {
                // Batched follow, enter and share events go to the animated banner; everything
                // else goes through the per-type dispatcher.
                dealwithMergeMsg(msgType,data);
            }

            @Override
            public void onMessages(ArrayList<MTMsgItem> data) {
                dealwithOtherMsg(data);
            }
        });

        initViews();

        initCommentView();

        // The panel reports open or closed so the assistance-list button and its spacer swap
        // visibility.
        mMTAssistance = new AssistancePanel(this, mLiveId, new AssistancePanel.StatusListener() {
            @Override
            public void onStatusChanged(boolean isOpen) {
                showAssistanceListBtn(isOpen);
            }
        });

        mMTAccouncement = new AnnouncementPresenter(this, mLiveId, new AnnouncementPresenter.AnnouncementListener() {
            @Override
            public void onNoticeChanged() {

            }
        });

        // Built with the application context and fed from onTouchEvent; its listener turns pinches
        // into the scale bar value.
        mScaleGestureDetector = new ScaleGestureDetector(WDLiveApp.WDLiveAppContext, mScaleGestureListener);
        Map<String, String> params = new HashMap<>();
        // Tags this page's analytics with the live id; mLiveId is already parsed here, so the
        // property carries 0 or 100 when the extra was missing or bad.
        params.put("liveId", "" + mLiveId);
        WDUT.appendPageProperty(this, params);

        Map<String, Object> map = new HashMap<>();
        map.put("platform", "1");
        sendUTEvent("streamShow", map);

        // Entry point of the startup chain; everything that needs the pusher waits on this asset
        // step.
        showLoadResourceView();

        //显示美颜使用方式调整提示
        boolean isNeedTips = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_upgrade_beauty_tip", true);
        int appVersion = AppUtils.getVersionCode(this, getPackageName());
        if (isNeedTips && appVersion < 128_00){
            showUpgradeDialog();
            MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_upgrade_beauty_tip", false).apply();
        }
    }


    /**
     * Overwrites any caller-supplied "roomId" and "liveId" keys with the current values, so every
     * stream event carries them.
     */
    private void putExtParams(Map<String,Object> map){
        map.put("roomId", mRoomId);
        map.put("liveId", mLiveId);
    }

    /**
     * Accepts a null map by creating one; all events go out under page "stream" with code 9999.
     */
    private void sendUTEvent(String eventName, Map<String,Object> map) {
        if(map == null) {
            map = new HashMap<>();
        }
        putExtParams(map);
        EventReporter.report("stream", 9999, eventName, map);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the host must choose pause, stop or leave in the
        // finish dialog.
        createFinishDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs TimeUtils before any time math below and in the check loop, since the device
        // clock may have moved while backgrounded.
        TimeUtils.syncTime();
        if(xMagic != null) {
            xMagic.onResume();
        }
        // mLastActPauseTime is non-zero only when onPause caught the live while pushing. Back
        // within 300000 ms (for example 120000 ms away) calls resumePush, the same call
        // startPushPlay uses for a running pusher; longer absences mark the live paused (play status 2)
        // and call pauseVideoAndAudio(), the call the stop and leave paths use.
        if (mLastActPauseTime > 0 && mMTPushFlowHelper != null) {
            long pausedTime = TimeUtils.currentTimeMillis() - mLastActPauseTime;
            if (pausedTime < 300000L) {
                mMTPushFlowHelper.resumePush();
            } else {
                statusHelper.setPlayStatus(2);
                mMTPushFlowHelper.pauseVideoAndAudio();
            }
            // Reset so a later onResume without a pushing pause does not repeat the restore.
            mLastActPauseTime = 0;
        }
        // The check loop is restarted only once live details exist, because onPause removed it and
        // every tick reads liveInfoBean.
        if(liveInfoBean != null) {
            startTimeCheck();
        }
        sendUTEvent("streamShow", null);
        // Re-read on every resume so a change to the auto-send switch made elsewhere applies to
        // the next tick.
        bAutoSendMsgOpen = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_sendMsgSwitch", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(xMagic != null) {
            xMagic.onPause();
        }
        // Only a started live (live status 100) that is pushing (play status 1) records the pause time and
        // calls pausePush(), the call used for a user pause; any other state clears the time so
        // onResume does nothing.
        if (mMTPushFlowHelper != null && statusHelper.getLiveStatus() == 100 && statusHelper.getPlayStatus() == 1) { //in playing
            mLastActPauseTime = TimeUtils.currentTimeMillis();
            mMTPushFlowHelper.pausePush();
        } else {
            mLastActPauseTime = 0;
        }
        // Stops the tick while in the background, so elapsed-time counting and timed toasts halt
        // until onResume restarts it.
        handler.removeCallbacks(mLiveCheckRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown failures are swallowed so stopping the pusher or IM cannot crash the finishing
        // activity.
        try {
            if (mMTPushFlowHelper != null) {
                mMTPushFlowHelper.stop();
            }
            if (mMsgTool != null) {
                mMsgTool.disconnect();
            }
        } catch (Throwable e){
        }
        // Removes the pending tick, which otherwise re-posts itself every second through
        // startTimeCheck.
        handler.removeCallbacks(mLiveCheckRunnable);
    }

    private TextView live_top_push_space;
    private TextView live_push_status;

    private LinearLayout mLiveTopTitle;
    private LinearLayout mLiveSubTopTitle;
    private TextView mRedapacketStatusTv;
    private View mRedPacketEntrace;
    /**
     * Binds views once and wires every button; the listeners read fields such as liveInfoBean and
     * mMTPushFlowHelper at click time, so they work whether or not loading has finished.
     */
    private void initViews() {
        live_top_push_space = findViewById(R.id.live_top_push_space);
        live_push_status = findViewById(R.id.live_top_push_status);

        mLiveTopTitle = findViewById(R.id.live_top_title);
        mLiveSubTopTitle = findViewById(R.id.live_top_subtitle);
        live_time = findViewById(R.id.live_top_title_time);
        live_status = findViewById(R.id.live_top_title_status);
        live_status_img = findViewById(R.id.live_top_title_status_img);
        live_online = findViewById(R.id.live_top_title_online);
        live_pv = findViewById(R.id.live_top_title_pv);
        live_tweet = findViewById(R.id.live_top_title_tweet);
        live_play_status = findViewById(R.id.live_play_status);
        live_play_status_txt = findViewById(R.id.live_play_status_txt);

        mLiveMergeMsgLayout = findViewById(R.id.live_merge_msg_layout);
        mLiveMergeMsgTextView = findViewById(R.id.live_merge_msg_tv);
        mLiveMergeMsgImgeView = findViewById(R.id.live_merge_msg_img);
        mUpScreenView = findViewById(R.id.live_pull_flow_up_screen_view);
        mUpScreenImageView = findViewById(R.id.live_pull_flow_up_screen_img_view);
        mUpScreenActTv = findViewById(R.id.live_pull_flow_up_screen_act_tv);
        mUpScreenPriceTv = findViewById(R.id.live_pull_flow_up_screen_price_tv);

        mAssistanceBtn = findViewById(R.id.live_pull_flow_assistance_layout);
        mAssistanceSpace = findViewById(R.id.live_pull_flow_assistance_space_layout);

        mRankLayout = findViewById(R.id.live_pull_flow_rank_layout);
        mRankTv = findViewById(R.id.live_pull_flow_rank_text);

        mLiveDrawStatus = findViewById(R.id.live_draw_status);
        mRedapacketStatusTv = findViewById(R.id.live_redpacket_status_tv);
        mRedPacketEntrace = findViewById(R.id.live_redpacket);

        live_pull_flow_msg_top_rl = findViewById(R.id.live_pull_flow_msg_top_rl);
        // The avatar, name and text views are looked up inside the pinned-message container that
        // performTopView shows and hides.
        av = live_pull_flow_msg_top_rl.findViewById(R.id.live_pull_flow_msg_top_av);
        name = live_pull_flow_msg_top_rl.findViewById(R.id.live_pull_flow_msg_top_name);
        content = live_pull_flow_msg_top_rl.findViewById(R.id.live_pull_flow_msg_top_content);

        live_top_good_explain_ll = findViewById(R.id.live_top_good_explain_ll);
        live_top_good_explain_tv = findViewById(R.id.live_top_good_explain_tv);

        mUpScreenImageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Rounds the goods image to a 16-pixel corner radius; setClipToOutline below is
                // what makes the outline crop the image.
                outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),16f);
            }
        });
        mUpScreenImageView.setClipToOutline(true);
        // Final so the beauty-panel close handler and onBeautyClick can swap the toolbar with the
        // panel.
        final View liveBottomMenu = findViewById(R.id.live_bottom_menu);
        View liveBottomMenuGoods = findViewById(R.id.live_bottom_menu_goods);
        liveBottomMenuCoupon = findViewById(R.id.live_bottom_menu_coupon);
        View liveBottomMenuShare = findViewById(R.id.live_bottom_menu_share);
        liveBottomMenuDraw = findViewById(R.id.live_bottom_menu_draw);
        View liveBottomMenuTools = findViewById(R.id.live_bottom_menu_tools);
        View live_top_title_right = findViewById(R.id.live_top_title_right);

        mMTBeautyLayout = findViewById(R.id.mt_beauty_layout);
        mBeautyPanelAboutView = findViewById(R.id.mt_beauty_layout_aboveview);
        mBeautyPanelAboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the beauty panel restores the toolbar, undoing what onBeautyClick hides;
                // the draw status hidden there is not restored here.
                mMTBeautyLayout.setVisibility(View.GONE);
                mBeautyPanelAboutView.setVisibility(View.GONE);
                liveBottomMenu.setVisibility(View.VISIBLE);
            }
        });

        live_top_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFinishDialog();
            }
        });

        live_scale_rl = findViewById(R.id.live_scale_rl);
        // The zoom bar stays hidden until a pinch shows it, and onScaleEnd hides it again 2
        // seconds later.
        live_scale_rl.setVisibility(View.GONE);
        live_scale = findViewById(R.id.live_scale);
        live_scale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mMTPushFlowHelper != null) {
                    // Progress set by the pinch listener also lands here, so pinching and dragging
                    // both call setZoom.
                    mMTPushFlowHelper.setZoom(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        live_play_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the live's screen status is 1, starting first goes through
                // checkScreenStatus, which must set it to 0 on the server before startPushPlay
                // runs; otherwise pushing starts at once.
                if(liveInfoBean != null && liveInfoBean.getLiveInfo() != null && liveInfoBean.getLiveInfo().getScreenStatus() == 1){
                    checkScreenStatus();
                } else {
                    startPushPlay();
                    // The explain lookup runs 2 seconds after starting, giving the push time to
                    // begin before asking the server for the item being explained.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadGoodExplainInfo();
                        }
                    }, 2000);
                }
            }
        });
        //上报
        Map<String, Object> map = new HashMap<>();
        // Reports the initial camera state with front "0", the same value onCameraClick reports
        // when the front camera is selected.
        map.put("platform", "1");
        map.put("front", "0");
        sendUTEvent("streamCamera", map);
        //直播工具栏 -- 发商品
        liveBottomMenuGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is made only when none exists or the previous one is no longer
                // added; it is initialised only if live details have loaded.
                if (mGoodsDialog == null || !mGoodsDialog.isAdded()) {
                    mGoodsDialog = new LiveGoodsDialog();
                    if(liveInfoBean != null && liveInfoBean.getLiveInfo() != null){
                        mGoodsDialog.setLiveInfo(mLiveId, liveInfoBean.getLiveInfo().getLiveNewStatus());
                    }
                    mGoodsDialog.show(getSupportFragmentManager(), "goodsDialog");
                    //点击上报
                    Map<String, Object> map = new HashMap<>();
                    map.put("platform", "1");
                    sendUTEvent("streamGoodsClick", map);
                }
            }
        });

        //直播工具栏 -- 发优惠券
        liveBottomMenuCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCouponDialog == null || !mCouponDialog.isAdded()) {
                    mCouponDialog = new CouponDialogFragment();
                    if(liveInfoBean != null && liveInfoBean.getLiveInfo() != null){
                        mCouponDialog.setLiveInfo(mLiveId, liveInfoBean.getLiveInfo().getLiveNewStatus());
                    }
                    mCouponDialog.show(getSupportFragmentManager(), "couponDialog");
                    //点击上报
                    Map<String, Object> map = new HashMap<>();
                    map.put("platform", "1");
                    sendUTEvent("streamCouponClick", map);
                }
            }
        });
        //直播工具栏 -- 抽奖
        liveBottomMenuDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same null-or-not-added rule as the goods dialog; this click also reports a
                // LiveLottery event before the stream event.
                if (mDrawBottomDialog == null || !mDrawBottomDialog.isAdded()) {
                    mDrawBottomDialog = new DrawDialogFragment();
                    if(liveInfoBean != null && liveInfoBean.getLiveInfo() != null){
                        mDrawBottomDialog.setLiveInfo(mLiveId, liveInfoBean.getLiveInfo().getLiveNewStatus());
                    }
                    mDrawBottomDialog.show(getSupportFragmentManager(), "drawDialog");
                    EventReporter.report(null,2101,"LiveLottery",new HashMap<String, Object>());
                    //点击上报
                    Map<String, Object> map = new HashMap<>();
                    map.put("platform", "1");
                    sendUTEvent("streamDrawClick", map);
                }
            }
        });
        //直播工具栏 -- 分享
        liveBottomMenuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs live details; the first share also hides the test-live tip and
                // stores that it was seen with a synchronous commit.
                if(liveInfoBean != null && liveInfoBean.getLiveInfo() != null) {
                    if (findViewById(R.id.test_live_tip_tv).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.test_live_tip_tv).setVisibility(View.GONE);
                        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit()
                                .putBoolean("sp_key_test_flag_have_show", true).commit();
                    }
                    //点击上报
                    Map<String, Object> map = new HashMap<>();
                    map.put("platform", "1");
                    sendUTEvent("streamShareClick", map);
                    // Passes the live status as a string together with the live info and the
                    // shop's name and logo.
                    new PosterShareManager().shareLiveById(MTPushFlowActivity.this, mLiveId,
                            liveInfoBean.getLiveInfo().getLiveNewStatus() + "", liveInfoBean.getLiveInfo(),
                            liveInfoBean.getShopInfo().getShopName(),
                            liveInfoBean.getShopInfo().getShopLogo(), false);
                }
            }
        });
        //直播工具栏 -- 工具
        liveBottomMenuTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a pusher the tool sheet is not opened at all, so none of the tool
                // actions can run before permissions are granted.
                if (mMTPushFlowHelper == null) {
                    permissionToast();
                    return;
                }
                statusHelper.setLamp(statusHelper.isLamp());

                // Prevents stacking a second tool sheet while one is showing.
                if (mToolsDialog != null && mToolsDialog.isAdded()) {
                    return;
                }

                mToolsDialog = MTTXToolsBottomDialog.newInstance();
                // The sheet receives the live id only for proxy lives (proxyLive 1); for others it
                // is shown without init.
                if (liveInfoBean != null && liveInfoBean.getLiveInfo() != null
                        && liveInfoBean.getLiveInfo().proxyLive == 1) {
                    mToolsDialog.setLiveInfo(mLiveId, liveInfoBean.getLiveInfo().proxyLive);
                }
                mToolsDialog.show(getSupportFragmentManager(), "toolsDialog");

                //点击上报
                sendUTEvent("streamMoreClick", null);

                // The listener is attached after show() and every time a new sheet is created, so
                // each sheet instance gets its own callbacks.
                mToolsDialog.setListener(new MTTXToolsBottomDialog.ToolsListener() {
                    @Override
                    public void onBeauty(View v) {
                        // Opening the beauty panel hides the toolbar and the draw status; the
                        // overlay above the panel restores the toolbar when tapped.
                        Map<String, Object> map = new HashMap<>();
                        map.put("moreType", 1);
                        EventReporter.report(null,2101,"more",map);
                        mMTBeautyLayout.setVisibility(View.VISIBLE);
                        mBeautyPanelAboutView.setVisibility(View.VISIBLE);
                        liveBottomMenu.setVisibility(View.INVISIBLE);
                        mLiveDrawStatus.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onMirror(View v) {
                        // Flips the stored mirror flag, passes the new value to setMirror
                        // and saves it, then tells the host viewers see the same image.
                        boolean isMirror = !statusHelper.isMirror();
                        mMTPushFlowHelper.setMirror(isMirror);
                        statusHelper.setMirror(isMirror);
                        ToastUtil.show(MTPushFlowActivity.this, "观众看到的画面与您一致");
                    }

                    @Override
                    public void onSwitchCamera(View v) {
                        if (mMTPushFlowHelper == null) {
                            permissionToast();
                            return;
                        }
                        // On the rear camera with the lamp on, the lamp flag is first flipped off
                        // (false passed to setFlashLight) and reported, so the front camera never
                        // starts with the lamp flag set.
                        boolean front = statusHelper.isCameraFront();
                        if (!front) {
                            if (statusHelper.isLamp()) {
                                boolean isLamp = !statusHelper.isLamp();
                                mMTPushFlowHelper.setFlashLight(isLamp);
                                statusHelper.setLamp(isLamp);
                                Map<String, Object> map = new HashMap<>();
                                map.put("shot", "0");
                                sendUTEvent("streamCamera", map);
                            }
                        }
                        // The camera flag flips before switchCamera() is called and is reported
                        // afterward: front selected reports "0", rear reports "1".
                        boolean isCameraFront = !statusHelper.isCameraFront();
                        mMTPushFlowHelper.switchCamera();
                        statusHelper.setCameraFront(isCameraFront);
                        //点击上报
                        Map<String, Object> map = new HashMap<>();
                        map.put("platform", "1");
                        map.put("front", statusHelper.isCameraFront() ? "0" : "1");
                        sendUTEvent("streamCamera", map);
                    }

                    @Override
                    public void onLamp(View v) {
                        if (mMTPushFlowHelper == null) {
                            permissionToast();
                            return;
                        }
                        // The lamp only toggles on the rear camera; on the front one a toast
                        // explains and nothing changes.
                        if (statusHelper.isCameraFront()) {
                            ToastUtil.show(MTPushFlowActivity.this, "前置摄像不支持开启闪光灯");
                            return;
                        }
                        // Flips the lamp flag and passes the new value to setFlashLight before saving
                        // it.
                        boolean isLamp = !statusHelper.isLamp();
                        mMTPushFlowHelper.setFlashLight(isLamp);
                        statusHelper.setLamp(isLamp);
                        //点击上报
                        Map<String, Object> map = new HashMap<>();
                        map.put("platform", "1");
                        sendUTEvent("streamFlash", map);
                    }

                    @Override
                    public void onAnnouncement(View v) {
                        EventReporter.report(null,2101,"liveNotice",new HashMap<String, Object>());
                        mMTAccouncement.showDialog();
                    }

                    @Override
                    public void onReconnect(View v) {
                        // Asks for confirmation first; confirming reports the reconnect, then
                        // disconnects and reconnects IM so the socket is rebuilt from scratch.
                        new SimpleDialog.SimpleDialogBuilder(MTPushFlowActivity.this)
                                .setTitle("如果您已确定消息断开连接，可点击【确定】进行消息重连（消息断开影响的功能有：评论、发商品、发券等互动）")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Map<String,Object> map = new HashMap<>();
                                        map.put("platform", "1");
                                        EventReporter.report("stream",9999,"streamMsgReconnect",map);
                                        HashMap<String, Object> properties = new HashMap<String, Object>();
                                        properties.put("moreType", 5);
                                        EventReporter.report(null, 2101, "more", properties);
                                        mMsgTool.disconnect();
                                        mMsgTool.connect();
                                        ToastUtil.show(MTPushFlowActivity.this, "操作成功");
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false)
                                .show();
                    }

                    @Override
                    public void onAssistance(View v) {
                        mMTAssistance.toggleAssistance();
                    }

                    @Override
                    public void onFollow(View v) {
                        // The follow-push dialog may push only while the live status is not 200,
                        // the not-started state.
                        new FollowPushDialog().show(MTPushFlowActivity.this, mLiveId, new FollowPushDialog.FollowListener() {
                            @Override
                            public boolean canPushNow() {
                                return statusHelper.getLiveStatus() != 200;
                            }

                            @Override
                            public void onCloseClick() {

                            }
                        });
                    }

                    @Override
                    public void onRedPacket(View v) {
                        // Same lazy single-instance rule; closePopWin later reloads this dialog's
                        // content when it is still added.
                        if(mRedPacketDialog == null || !mRedPacketDialog.isAdded()){
                            mRedPacketDialog = new LiveRedPacketDialog();
                            if(liveInfoBean != null && liveInfoBean.getLiveInfo() != null){
                                mRedPacketDialog.setLiveInfo(mLiveId, liveInfoBean.getLiveInfo().getLiveNewStatus());
                            }
                            mRedPacketDialog.show(getSupportFragmentManager(), "redPacketDialog");
                        }
                    }

                    @Override
                    public void onBlacklist(View v) {
                        if(mBlacklistDialog == null || !mBlacklistDialog.isAdded()){
                            mBlacklistDialog = new BlacklistDialogFragment();
                            mBlacklistDialog.show(getSupportFragmentManager(), "blackListDialog");
                        }
                    }

                    @Override
                    public void onCancel(View v) {
                    }

                    @Override
                    public void onClarity(View v) {
                        // The chosen clarity is stored as the push resolution the pusher reads when it starts.
                        MTClarityBottomDialog clarityDialog = MTClarityBottomDialog.newInstance();
                        clarityDialog.setClarityListener(ClarityHelper::setClarity);
                        clarityDialog.show(getSupportFragmentManager(), "clarityDialog");
                    }

                    @Override
                    public void onStickerUpload(View v) {
                        MTStickerLibraryBottomDialog.newInstance(1).show(getSupportFragmentManager(), "stickerLibraryDialog");
                    }

                    @Override
                    public void onAdmin(View v) {
                        // The admin list needs the shop id from live details; before they load, a
                        // toast asks the host to retry.
                        if(mMTAdminBottomDialog == null || !mMTAdminBottomDialog.isAdded() ) {
                            if(liveInfoBean != null && liveInfoBean.getShopInfo() != null){
                                String shopId = liveInfoBean.getShopInfo().getShopId();
                                mMTAdminBottomDialog = AdminListDialog.Companion.newInstance(shopId,mLiveId);
                                mMTAdminBottomDialog.show(getSupportFragmentManager(), "adminDialog");
                            } else {
                                ToastUtil.show(MTPushFlowActivity.this, "店铺信息加载中，请稍后再试");
                            }
                        }
                    }
                });
            }
        });

        mAssistanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click, then asks the panel to load and show the assistance list.
                EventReporter.report(null,2101,"helpList",new HashMap<String, Object>());
                mMTAssistance.loadAssistanceList();
            }
        });

        mRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ranking dialog using mDefaultRankType from live details or the latest
                // rank message.
                openRankList();
            }
        });

        mRedPacketEntrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless a red packet with an id is known.
                gotoRedPacketInfo();
            }
        });

    }

    private void showProxyLive() {
        // Proxy lives (proxyLive 1) lose the draw and coupon entries and the draw status; this
        // runs right after live details are parsed and never shows them again.
        if(liveInfoBean!= null && liveInfoBean.getLiveInfo() != null && liveInfoBean.getLiveInfo().proxyLive == 1){
            liveBottomMenuDraw.setVisibility(View.GONE);
            liveBottomMenuCoupon.setVisibility(View.GONE);
            mLiveDrawStatus.setVisibility(View.GONE);
        }
    }

    private void showPushStatus(int status) {
        // The indicator is made visible for any code; codes outside the listed cases keep the
        // previous text and colour, for example -1314 leaves whatever was shown last.
        live_push_status.setVisibility(View.VISIBLE);
        live_top_push_space.setVisibility(View.VISIBLE);
        switch (status){
            case 0:
                // Code 0 means a healthy push: green "通畅", also shown 5 seconds after onConnected.
                live_push_status.setText("通畅");
                live_push_status.setTextColor(Color.parseColor("#49D565"));
                break;
            case 1101:     //当前视频帧率不足，可能发生卡顿
            case 2105:
                live_push_status.setText("卡顿");
                live_push_status.setTextColor(Color.parseColor("#EB6535"));
                break;
            // These negative codes, plus -2304, all show a red disconnected label.
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7:
            case -8:
            case -2304:
                live_push_status.setText("网络断开");
                live_push_status.setTextColor(Color.parseColor("#FF2347"));
                break;
        }
    }

    private LinearLayout live_play_status;
    private TextView live_play_status_txt;
    private ScaleGestureDetector mScaleGestureDetector;
    private RelativeLayout live_scale_rl;
    private SeekBar live_scale;
    /**
     * Wall time of a pause taken while pushing; 0 means onResume has nothing to restore.
     */
    private long mLastActPauseTime = 0;

    /**
     * Loaded in onResume; when true, each check tick sends a test message through the IM manager.
     */
    private boolean bAutoSendMsgOpen = false;

    private void startPushPlay(){ //开始直播
        // Starting needs both the pusher and live details; without the pusher the host is told
        // permissions are missing, without details the call silently returns.
        if (mMTPushFlowHelper == null) {
            permissionToast();
            return;
        }

        if(liveInfoBean == null || liveInfoBean.getLiveInfo() == null){
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("streamType", 1);
        EventReporter.report(null, 2101, "more", map);
        // Broadcasts operate code "1" to the room only when the IM manager built a non-empty
        // message.
        String restart = mMsgTool.buildOperateMessage("1");
        if (!TextUtils.isEmpty(restart)) {
            mMsgTool.sendMessage(restart);
        }

        live_play_status.setVisibility(View.GONE);
        // The play status is set to 1 before the checks so the UI and check loop treat the live as pushing;
        // the connection-failure branch below sets it back to 2.
        statusHelper.setPlayStatus(1);

        // A running pusher only needs resumePush and a green indicator, the same call onResume
        // uses after a short pause.
        if (mMTPushFlowHelper.isRunning()) {
            showPushStatus(0);
            mMTPushFlowHelper.resumePush();
            mRecycleView.addSystemComment("直播恢复");
            return;
        }

        // For a pusher that is not running, startPush is given the live's RTMP URL; a false
        // answer reverts to paused, shows the start button again and logs a failure line.
        boolean canPushStream = mMTPushFlowHelper.startPush(liveInfoBean.getLiveInfo().getRtmpurl());
        if (!canPushStream) {
            statusHelper.setPlayStatus(2);
            live_play_status.setVisibility(View.VISIBLE);
            mRecycleView.addSystemComment("直播连接失败");
            return;
        }
    }

    /**
     * exit true comes from a disconnect or a kickoff, broadcasts operate "2" and calls pauseVideoAndAudio();
     * exit false comes from the finish dialog's pause and calls pausePush() without messaging the
     * room.
     */
    private void startPushPause(boolean exit) { //暂停推流
        if (mMTPushFlowHelper == null) {
            permissionToast();
            return;
        }

        live_top_push_space.setVisibility(View.GONE);
        live_push_status.setVisibility(View.GONE);

        Map<String, Object> map = new HashMap<>();
        map.put("streamType", 2);
        EventReporter.report(null, 2101, "more", map);
        mRecycleView.addSystemComment("直播暂停");

        if (exit) {
            String message = mMsgTool.buildOperateMessage("2");
            if (!TextUtils.isEmpty(message)) {
                mMsgTool.sendMessage(message);
            }
            mMTPushFlowHelper.pauseVideoAndAudio();
        } else {
            mMTPushFlowHelper.pausePush();
        }

        // The start button is not shown over an open beauty panel; showLiveStatus will show it
        // once the panel closes.
        if (mMTBeautyLayout.getVisibility() == View.GONE) {
            live_play_status.setVisibility(View.VISIBLE);
        }
        // Play status 2 marks the live paused, which stops timeCounter and makes the finish dialog offer
        // play instead of pause.
        statusHelper.setPlayStatus(2);

        Map<String,Object> closeParams = new HashMap<>();
        closeParams.put("closeType", 1);
        EventReporter.report(null, 2101, "close", closeParams);
    }

    /**
     * Ends the live: broadcasts operate "3", calls pauseVideoAndAudio(), disconnects IM, then asks the server
     * to finish the live; the screen closes only when that call succeeds.
     */
    private void startPushStop() {
        live_top_push_space.setVisibility(View.GONE);
        live_push_status.setVisibility(View.GONE);

        String message = mMsgTool.buildOperateMessage("3");
        if (!TextUtils.isEmpty(message)) {
            mMsgTool.sendMessage(message);
        }

        if (mMTPushFlowHelper != null) {
            mMTPushFlowHelper.pauseVideoAndAudio();
        }
        if (mMsgTool != null) {
            mMsgTool.disconnect();
        }
        MTInfoRequest auth = new MTInfoRequest();
        auth.setId(mLiveId);
        ApiExecutor.getInstance().execute("live", "live.finish", "1.0", auth,
                new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        finish();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        // On failure the screen stays open with IM already disconnected; the toast
                        // uses the error detail or a default message.
                        String msg = error.getDetail();
                        if (TextUtils.isEmpty(msg)) {
                            msg = WDLiveApp.WDLiveAppContext.getResources().getString(R.string.ac_def_error_desc);
                        }
                        ToastUtil.show(MTPushFlowActivity.this, msg);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
        Map<String,Object> map = new HashMap<>();
        map.put("closeType", 2);
        EventReporter.report(null, 2101, "close", map);
    }

    /**
     * Leaves the room without ending the live: broadcasts operate "2", calls pauseVideoAndAudio(), disconnects
     * IM and closes at once without any server call.
     */
    private void startPushOutter() {
        live_top_push_space.setVisibility(View.GONE);
        live_push_status.setVisibility(View.GONE);

        String message = mMsgTool.buildOperateMessage("2");
        if (!TextUtils.isEmpty(message)) {
            mMsgTool.sendMessage(message);
        }

        if (mMTPushFlowHelper != null) {
            mMTPushFlowHelper.pauseVideoAndAudio();
        }
        mMsgTool.disconnect();

        Map<String,Object> map = new HashMap<>();
        map.put("closeType", 1);
        EventReporter.report(null, 2101, "close", map);
        finish();
    }

    private void createFinishDialog() {
        // One dialog instance is kept; setPlaying refreshes its mode from the play status on every open, so it
        // offers pause while pushing and play while paused.
        if (finishDialog == null) {
            finishDialog = new LiveFinishDialog().newInstance(statusHelper.getPlayStatus() == 1);
        }
        // Showing an already added fragment again would fail, so a second back press while it is
        // open does nothing.
        if (finishDialog.isAdded()) {
            return;
        }
        finishDialog.setPlaying(statusHelper.getPlayStatus() == 1);
        finishDialog.show(getSupportFragmentManager(), "finishDialog");
        // The listener is set again on each show, after the dialog was shown, so it always routes
        // to the current handlers.
        finishDialog.setListener(new LiveFinishDialog.FinishListener() {
            @Override
            public void onPauseClick(View view) {
                startPushPause(false);
            }

            @Override
            public void onStopClick(View view) {
                // Stopping asks for a second confirmation because startPushStop ends the live on
                // the server.
                new SimpleDialog.SimpleDialogBuilder(MTPushFlowActivity.this)
                        .setTitle("确定结束直播？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startPushStop();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false)
                        .show();
            }

            @Override
            public void onPlayClick(View view) {
                startPushPlay();
            }

            @Override
            public void onOuterClick(View view) {
                startPushOutter();
            }

            @Override
            public void onCancelClick(View view) {
            }
        });
    }

    private void showLiveStatus() {
        // Status 200 (not started): the label reads "未开始" and the start button is shown while
        // paused. Otherwise, once now passes mStartTime, the status becomes 100 so the next tick
        // takes the started branch. Example: status 200, play status 1, now 1 ms past start gives 100, and
        // counting starts on the following tick.
        if (statusHelper.getLiveStatus() == 200) {
            live_status.setText("未开始");
            live_status_img.setBackgroundResource(R.drawable.live_status_circle_unstart);
            if(statusHelper.getPlayStatus() == 2) {
                if(mMTBeautyLayout.getVisibility() == View.GONE) {
                    live_play_status.setVisibility(View.VISIBLE);
                }
                live_play_status_txt.setText("开始直播");
            } else if (TimeUtils.currentTimeMillis() > mStartTime) {
                live_status.setText("直播中");
                statusHelper.setLiveStatus(100);
            }
        } else {
            // For a started live, pushing shows "直播中" and counts a second, paused shows "暂停中" with
            // the pause icon and the start button.
            if (statusHelper.getPlayStatus() == 1) {
                live_status.setText("直播中");
                timeCounter++;
                live_status_img.setBackgroundResource(R.drawable.live_status_circle_living);
            }
            if (statusHelper.getPlayStatus() == 2) {
                live_status.setText("暂停中");
                live_status_img.setBackgroundResource(R.drawable.live_status_circle_pause);
            }
            if(statusHelper.getPlayStatus() == 2) {
                if(mMTBeautyLayout.getVisibility() == View.GONE) {
                    live_play_status.setVisibility(View.VISIBLE);
                }
                live_play_status_txt.setText("开始直播");
            }
        }
        // Whatever the branch, pushing always hides the start button, so it cannot remain visible
        // after startPushPlay or onConnected set the play status to 1.
        if (statusHelper.getPlayStatus() == 1) {
            live_play_status.setVisibility(View.GONE);
        }
    }

    /**
     * One-second tick driving all time-based behaviour; it re-posts itself at the end through
     * startTimeCheck and stops only when callbacks are removed in onPause, onDestroy or
     * breakStream.
     */
    private Runnable mLiveCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (liveInfoBean != null) {
                // offsetTime is negative before the start (for example -30000 means 30 seconds to
                // go) and endTime is the milliseconds left before the scheduled end.
                long offsetTime = TimeUtils.currentTimeMillis() - mStartTime;
                long endTime = mEndTime - TimeUtils.currentTimeMillis();

                if(bAutoSendMsgOpen) {
                    mMsgTool.sendTestMessage();
                }

                // Between 60 seconds before the start and the start itself, a not-started live
                // shows one toast; the start notice flag stays set so later ticks skip it. Example:
                // offset -45000 shows it once.
                if(offsetTime >= -TIME_NOTICE1 && offsetTime < 0
                        && statusHelper.getLiveStatus() == 200 && !statusHelper.isStartNoticeShown()) {
                    ToastUtil.show(MTPushFlowActivity.this, "直播将于1分钟后开始，请做好准备");
                    statusHelper.setStartNoticeShown(true);
                }

                // Inside the 15 minutes before the start, the status is forced to 200 so
                // showLiveStatus shows not started.
                if (offsetTime > -TIME_NOTICE15 && offsetTime < 0) {
                    statusHelper.setLiveStatus(200);
                }
                // More than 15 minutes early with status 200, the screen closes; the toast shows once.
                // Example: offset -1200000 is below -900000.
                if (statusHelper.getLiveStatus() == 200 && offsetTime < -TIME_NOTICE15) {
                    if (!statusHelper.isEarlyNoticeShown()) {
                        ToastUtil.show(MTPushFlowActivity.this, "直播前15分才可进入调试");
                        statusHelper.setEarlyNoticeShown(true);
                    }
                    finish();
                }

                // Real-time counts load on ticks whose elapsed whole seconds are a multiple of 3
                // while the live runs. Example: offset 9000 gives 9 and fetches, 10000 gives 10
                // and skips; tick drift may skip or repeat a multiple.
                long count = offsetTime/1000;
                if (offsetTime>0 && endTime>0 && count%3==0) {
                    getRealTimeData();
                }

                // A red packet still at "0" flips locally to "1" once its start time has passed
                // and the live has not ended; a start time that is not a number is caught and
                // ignored.
                if (mRedPacket != null && "0".equals(mRedPacket.status)) { //未开始
                    try {
                        long startTime = Long.parseLong(mRedPacket.startTime);
                        if (startTime > 0 && startTime <= TimeUtils.currentTimeMillis() && TimeUtils.currentTimeMillis() < mEndTime) {
                            mRedPacket.status = "1";
                            PushSettings.getInstance().setRedPacketStatus(mRedPacket.status);
                            PushFlowHelper.setRedpacketStatus(mRedPacket.status, mRedapacketStatusTv);
                        }
                    } catch (Throwable e) {

                    }
                }

                // Once fewer than 5 minutes remain, one toast gives the remaining minutes rounded
                // up by TextFormatter.toMinutesCeil.
                if (endTime < TIME_NOTICE5 && endTime > 0 && !isLive5Notice) {
                    ToastUtil.show(MTPushFlowActivity.this, "直播将于" + TextFormatter.toMinutesCeil(endTime) + "分钟内结束，请安排好时间");
                    isLive5Notice = true;
                }
                // At or past the scheduled end the toast shows once, guarded by the end notice flag,
                // but finish() is called on every such tick.
                if (endTime <= 0) {
                    if(!statusHelper.isEndNoticeShown()) {
                        ToastUtil.show(MTPushFlowActivity.this, "直播不存在或者已结束");
                        statusHelper.setEndNoticeShown(true);
                    }
                    finish();
                }
                // The time text is written before showLiveStatus increments the counter, so the
                // shown value trails the counter by one tick.
                live_time.setText(TextFormatter.formatDuration(timeCounter * 1000));
                showLiveStatus();

                if(liveInfoBean != null && liveInfoBean.getLiveInfo() != null) {
                    mLiveTopTitle.setVisibility(View.VISIBLE);
                    mLiveSubTopTitle.setVisibility(View.VISIBLE);
                    // Trial type "1" shows the test-live logo and its spacer; any other value
                    // hides them.
                    if("1".equals(liveInfoBean.getLiveInfo().getTrialType())) {
                        findViewById(R.id.test_case_space).setVisibility(View.VISIBLE);
                        findViewById(R.id.test_live_logo_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.test_case_space).setVisibility(View.GONE);
                        findViewById(R.id.test_live_logo_layout).setVisibility(View.GONE);
                    }
                }
            }

            // A pinned message is dropped once local time since pinning reaches its expire time,
            // both in milliseconds. Example: pinned at T with expireTime 60000, it is hidden on
            // the first tick at or after T + 60000.
            if(mLocalMsgTopTime>0&mExpireMsgTopTime>0 ){
                long currentExpireTime = System.currentTimeMillis() - mLocalMsgTopTime;
                logger.error("currentExpireTime--"+currentExpireTime);
                if (currentExpireTime >= mExpireMsgTopTime){
                    //超时关闭置顶消息
                    performTopView(0,null);
                }
            }

            // While the explain bar is visible it shows the recording time and then adds a second,
            // so loadGoodExplainInfo or a type-201 start resets where it counts from.
            if(live_top_good_explain_ll.getVisibility() == View.VISIBLE){
                live_top_good_explain_tv.setText(String.format("商品讲解录制中 %s",
                        TextFormatter.formatDuration(mGoodExplainTimeCounter * 1000)));
                mGoodExplainTimeCounter++;
            }

            // Re-posting at the end means a tick always schedules the next, even right after
            // finish(); onDestroy removes it.
            startTimeCheck();
        }
    };

    private void initCommentView() {
        mRecycleView = findViewById(R.id.live_bottom_comment);
        // Comments are rendered by MTCommentHolder; the view receives the live id and the intent
        // room id, while later room ids reach it through loadHistoryMessages.
        mCommentAdapter = new ListRecyclerAdapter<>(this, MTCommentHolder.class);
        mRecycleView.setAdapter(mCommentAdapter);
        mRecycleView.setLiveId(""+mLiveId);
        mRecycleView.setLiveUrl(mRoomId);
    }

    private void initJalneLixPusher() {
        // Both paths end in startInitJalnelixPusher: directly when permissions are already held,
        // otherwise from the request's granted callback.
        if (checkPermission(this)) {
            startInitJalnelixPusher();
        } else {
            applyPermission();
        }
    }

    private void startInitJalnelixPusher() {
        // The presenter is created once; IM connects before the live details request, using
        // whatever room id came with the intent.
        if (mMTPushFlowHelper == null) {
            mMTPushFlowHelper = new PushFlowPresenter();
        }
        mMsgTool.connect();
        mMTPushFlowHelper.setEventListener(new PushFlowPresenter.PushListener() {
            @Override
            public void onPushStarted() {
                mRecycleView.addSystemComment("直播开始连接");
                sendUTEvent("streamConnecting", null);
            }

            @Override
            public void onConnected() {
                // A connected event without network is ignored, so the play status stays as it was and no
                // success is reported.
                if(!NetworkUtil.isNetworkAvailable(MTPushFlowActivity.this)){
                    return;
                }

                mRecycleView.addSystemComment("直播连接成功");
                statusHelper.setPlayStatus(1);
                Map<String, Object> map = new HashMap<>();
                map.put("platform", "1");
                sendUTEvent("streamStatusSuccess", map);
                sendUTEvent("streamConnectSuccess", null);
                // The green indicator appears 5 seconds after connecting rather than immediately.
                handler.postDelayed(this::showConnectedStatus, 5000);
            }

            private void showConnectedStatus() {
                live_top_push_space.setVisibility(View.VISIBLE);
                live_push_status.setVisibility(View.VISIBLE);
                showPushStatus(0);
            }

            @Override
            public void onReconnecting() {
                mRecycleView.addSystemComment("直播重连中...");
                sendUTEvent("streamReconnecting", null);
            }

            @Override
            public void onDisconnected() {
                // A pusher disconnect is treated like leaving: the room gets operate "2" and the
                // live is marked paused.
                startPushPause(true);  //推流失败
            }

            @Override
            public void onPushError(int errorId, String msg) {
                // Reads the remote config flag "StreamError", defaulting to "0"; toasts and
                // comment lines for errors only appear when it is "1" and the code is negative.
                String ret = ConfigManager.getString(WDLiveApp.WDLiveAppContext,"0", "url", "h5", "stream", "StreamError");

                showPushStatus(errorId);

                if(ret.equals("1") && errorId < 0){
                    // Unmapped codes get a generic fallback text. Example: -4 uses its mapped
                    // device text, -9 maps to "" and uses the fallback.
                    String toast = getMessageByCode(errorId);
                    if (toast == null || toast.equals("")) {
                        toast = "请将页面截图反馈微店客服！";
                    }

                    ToastUtil.show(MTPushFlowActivity.this, toast);

                    String comment = "[" + errorId + "] " + toast;
                    mRecycleView.addSystemComment(comment);

                }

                // Every error is reported with its code, description and, when details exist, the
                // RTMP URL and live id, whatever the config flag says.
                Map<String,Object> map = new HashMap<>();
                map.put("platform", "1");
                map.put("code", errorId);
                map.put("description", msg);
                if(liveInfoBean != null && liveInfoBean.getLiveInfo() !=  null){
                    map.put("rtmpurl", liveInfoBean.getLiveInfo().getRtmpurl());
                    map.put("liveId", liveInfoBean.getLiveInfo().getLiveId());
                }
                sendUTEvent("streamStatusError", map);
            }

            @Override
            public void onPushWarning(int errorId, String msg) {
                // Warnings update the indicator and add a comment line only when getMessageByCode
                // knows the code; they never toast.
                showPushStatus(errorId);
                String toast = getMessageByCode(errorId);
                if(!TextUtils.isEmpty(toast)){
                    String comment = "[" + errorId + "]" + toast;
                    mRecycleView.addSystemComment(comment);
                }
            }
        });
        // The beauty engine is bound before start(), and the details request only follows once
        // pushing has been started.
        mMTPushFlowHelper.bindBeautyEngine(this, xMagic);
        mMTPushFlowHelper.start();
        getPushFlowInfo();
    }


    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each scale event moves the value by six times the factor: 1.02 adds 6.12, 0.98
            // subtracts 5.88, so direction comes from whether the factor is above 1, not from its
            // size.
            float xspan = detector.getScaleFactor();

            if (xspan > 1) {
                mScaleFactor = mScaleFactor + xspan * 0.06f * 100;
            } else if (xspan <= 1) {
                mScaleFactor = mScaleFactor - xspan * 0.06f * 100;
            }
            // Clamped to 1..100, the seek bar's range as used here; the cast to int truncates, so
            // 37.9 shows as 37.
            if (mScaleFactor >= 100) {
                mScaleFactor = 100;
            }

            if (mScaleFactor <= 1) {
                mScaleFactor = 1;
            }

            live_scale_rl.setVisibility(View.VISIBLE);
            live_scale.setProgress((int) mScaleFactor);
            logger.info("onScale: " + detector.getScaleFactor() + "----" + mScaleFactor);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Hides the bar 2 seconds after the pinch ends; earlier pending hides are not
            // cancelled, so a quick second pinch can be hidden early.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    live_scale_rl.setVisibility(View.GONE);
                }
            }, 2000);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the scale detector first, and the activity's normal handling still
        // decides the return value.
        mScaleGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void applyPermission() {
        mWDPermission = new PermissionRequester(this);
        // Asks for audio and camera; on denial the pusher is never created and the tool buttons
        // keep showing the permission toast.
        mWDPermission.request(new AbstractPermissionHandler() {
            @Override
            public void onAllGranted() {
                //onGranted后，马上进入业务逻辑
                startInitJalnelixPusher();
            }

            @Override
            public void onDenied(PermissionRequester requester, List<Permission> deniedPermissions) {
                permissionToast();
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA});
    }

    public boolean checkPermission(Context context) {

        // Below API 16 the check always passes; otherwise external-storage read, camera and audio
        // must all be granted, or the request path runs.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    private void getPushFlowInfo() {
        MTInfoRequest auth = new MTInfoRequest();
        auth.setId(mLiveId);
        // Loads the seller's live detail (version 2.0); a failure opens the retry dialog, while a
        // parse error inside onSuccess is only printed.
        ApiExecutor.getInstance().execute("live", "live.sellerLiveDetail",
                "2.0", auth, new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // Parsing happens inside the try so malformed data cannot crash the
                            // screen; history messages below still load either way.
                            liveInfoBean = JSON.parseObject(data.toJSONString(), MTAllBean.class);
                            showProxyLive();
                            if (liveInfoBean != null && liveInfoBean.getLiveInfo() != null) {
                                int status = liveInfoBean.getLiveInfo().getLiveNewStatus();

                                // Start and end times feed the check loop; they are set before its
                                // first tick is posted further down.
                                mStartTime = liveInfoBean.getLiveInfo().getStartTime();
                                mEndTime = liveInfoBean.getLiveInfo().getEndTime();
                                if("1".equals(liveInfoBean.getLiveInfo().getTrialType())) {
                                    // The test-live tip is shown only until the first share stores
                                    // "sp_key_test_flag_have_show".
                                    if(!MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE)
                                            .getBoolean("sp_key_test_flag_have_show", false)) {
                                        findViewById(R.id.test_live_tip_tv).setVisibility(View.VISIBLE);
                                    }
                                    EventReporter.report("home",9999,"streamTestShow",null);
                                }
                                // Assist and auto-push are stored as booleans from the "1"
                                // strings, and the assistance button follows the assist flag at
                                // once.
                                if("1".equals(liveInfoBean.getLiveInfo().getAssist())){
                                    statusHelper.setAssistanceOpen(true);
                                } else {
                                    statusHelper.setAssistanceOpen(false);
                                }
                                if ("1".equals(liveInfoBean.getLiveInfo().getAutoPush())){
                                    statusHelper.setAutoPush(true);
                                } else {
                                    statusHelper.setAutoPush(false);
                                }
                                showAssistanceListBtn(statusHelper.isAssistanceOpen());

                                // Notice status "0" stores notice open false with an empty notice; any
                                // other value stores notice open true and passes the notice text.
                                if ("0".equals(liveInfoBean.getLiveInfo().getNoticeStatus())) {
                                    statusHelper.setNoticeOpen(false);
                                    mMTAccouncement.setNotice("");
                                } else {
                                    statusHelper.setNoticeOpen(true);
                                    mMTAccouncement.setNotice(""+liveInfoBean.getLiveInfo().getNotice());
                                }
                                // With no intent room id, IM is connected again now that the group
                                // id is known; in both cases the group id replaces mRoomId.
                                if (TextUtils.isEmpty(mRoomId)) {
                                    mRoomId = liveInfoBean.getLiveInfo().getGroupid();
                                    mMsgTool.connect();
                                } else {
                                    mRoomId = liveInfoBean.getLiveInfo().getGroupid();
                                }
                                mMsgTool.setGroupId(mRoomId);
                                // Only statuses 100, 200 and 150 start the live flow; each begins
                                // paused (play status 2) so the host must press start, and the check loop
                                // begins.
                                if (status == 100 || status == 200 || status == 150) {

                                    statusHelper.setLiveStatus(status);
                                    statusHelper.setPlayStatus(2);
                                    startTimeCheck();
                                } else {
                                    ToastUtil.show(MTPushFlowActivity.this, "直播不存在或者已结束");
                                }

                                if(liveInfoBean.getLiveRank() != null) {
                                    mRankLayout.setVisibility(View.VISIBLE);
                                    // The rank type kept here is what openRankList uses until a
                                    // type-17 message replaces it.
                                    mDefaultRankType = liveInfoBean.getLiveRank().rankType;
                                    if (!TextUtils.isEmpty(liveInfoBean.getLiveRank().rankNameAndRank)) {
                                        mRankTv.setText(liveInfoBean.getLiveRank().rankNameAndRank);
                                    }
                                } else {
                                    mRankLayout.setVisibility(View.GONE);
                                }


                                // Pinned goods and the pinned message load 2 seconds later, after
                                // the room and group id are set.
                                UiUtils.runDelayed(() -> {
                                    getUpScreenInfo();
                                    loadMsgTopInfo();
                                }, 2000L);

                                getLiveDrawStatus();
                                getRedPacketInfo();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // History loads for the final room id, and runs even when parsing above
                        // threw.
                        mRecycleView.loadHistoryMessages(mRoomId);
                    }

                    @Override
                    public void onFail(ApiError error) {
                        // The dialog title falls back from the error detail to the message to a
                        // default network text.
                        String msg = error.getDetail();
                        if (TextUtils.isEmpty(msg)) {
                            msg = error.getMessage();
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        showNetError(msg);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    private void getLiveDrawStatus(){
        HashMap<String, Object> request = new HashMap<>();
        request.put("liveId", "" + mLiveId);
        ApiExecutor.getInstance().execute("live", "award.checkStatusForSeller", "1.0", request, new ApiCallbacks.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    if (object != null) {
                        if (object.containsKey("awardStatus")) {
                            // Award status "0", "1" and "2" map to a label and reveal the draw
                            // layout; other values leave it hidden. Failures are ignored.
                            String status = object.getString("awardStatus");

                            String text = "";
                            if("0".equals(status)) {
                                text = "待发布";
                            } else if("1".equals(status)) {
                                text = "抽奖进行中";
                            } else if("2".equals(status)) {
                                text = "全部开奖";
                            }
                            if(!TextUtils.isEmpty(text)) {
                                findViewById(R.id.live_draw_layout).setVisibility(View.VISIBLE);
                                mLiveDrawStatus.setText(text);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onFail(ApiError error) {

            }
        });
    }

    private void showNetError(String message) {
        // Only one error dialog at a time; a new failure while it shows is dropped.
        if (mNetErrorDialog != null && mNetErrorDialog.isShowing()) {
            return;
        }
        mNetErrorDialog = (SimpleDialog) new SimpleDialog.SimpleDialogBuilder(this)
                .setTitle(message)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry repeats the whole details request; exit closes the screen.
                        mNetErrorDialog.dismiss();
                        getPushFlowInfo();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNetErrorDialog.dismiss();
                        finish();
                    }
                }).setCancelable(false)
                .show();
    }

    private void startTimeCheck() {
        if(handler == null) {
            handler = new Handler();
        }
        // Removing before posting keeps at most one pending tick, so calls from onResume,
        // getPushFlowInfo and the tick itself never double the rate.
        handler.removeCallbacks(mLiveCheckRunnable);
        handler.postDelayed(mLiveCheckRunnable, 1000);
    }

    private void getRealTimeData() {
        // Returns while a request is in flight; ticks that land on a multiple of 3 seconds in the
        // meantime are skipped.
        if (!mRealTimeDataEnable) {
            return;
        }
        mRealTimeDataEnable = false;
        MTInfoRequest auth = new MTInfoRequest();
        auth.setId(mLiveId);
        ApiExecutor.getInstance().execute("live", "live.realTimeData", "1.0", auth,
                new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            MTTweetBean bean = JSON.parseObject(data.toJSONString(), MTTweetBean.class);
                            // Like, online and page-view counts are formatted by
                            // TextFormatter.formatCount; the flag is also reset in the callbacks
                            // below.
                            live_tweet.setText(TextFormatter.formatCount(bean.getLike()));
                            live_online.setText(TextFormatter.formatCount(bean.getOnlineAmt()));
                            live_pv.setText(TextFormatter.formatCount(bean.getPv()));
                            mRealTimeDataEnable = true;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        mRealTimeDataEnable = true;
                    }

                    @Override
                    public void onFinished() {
                        mRealTimeDataEnable = true;
                    }
                });
        // Each real-time fetch also passes "HB:" plus the current time to sendSeiMessage.
        mMTPushFlowHelper.sendSeiMessage("HB:" + TimeUtils.currentTimeMillis());
    }

    private void onChannelKickoff() {
        // A running push is paused with the room notified before the dialog appears.
        if (statusHelper.getPlayStatus() == 1) {
            startPushPause(true);
        }
        new SimpleDialog.SimpleDialogBuilder(this)
                .setTitle("你的直播在其他设备上登录，当前已断开推流。是否重新建立连接?")
                .setPositiveButton("重新连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reconnecting only restores IM; the push stays paused until the host
                        // presses start.
                        mMsgTool.connect();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining leaves the room through startPushOutter, which closes the
                        // screen without ending the live.
                        startPushOutter();
                    }
                }).setCancelable(false)
                .show();
    }
    /**
     * Rank type sent when opening the ranking dialog; null until live details or a rank message
     * provide it.
     */
    private String mDefaultRankType;

    private void dealwithMergeMsg(final int msgType,final  ArrayList<MTMsgItem> msgList) {
        // Empty batches are ignored; the rest runs on the main thread because it touches views.
        if (msgList.size() > 0) {
            logger.debug("dealwithMergeMsg data:::" + msgList.size() + ":::" + msgList.get(0).type);

            UiUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String optTypeStr = "";
                    // Types 7, 5 and 8 pick the banner icon and verb; any other type returns
                    // without showing anything.
                    if (7 == msgType) {
                        mLiveMergeMsgLayout.setBackgroundResource(R.drawable.live_merge_msg_yellow_bg);
                        mLiveMergeMsgImgeView.setVisibility(View.VISIBLE);
                        mLiveMergeMsgImgeView.setImageResource(R.mipmap.live_merge_follow);
                        optTypeStr = "关注了你";
                    } else if (5 == msgType) {
                        mLiveMergeMsgLayout.setBackgroundResource(R.drawable.live_merge_msg_yellow_bg);
                        mLiveMergeMsgImgeView.setVisibility(View.GONE);
                        optTypeStr = "进入了直播间";
                    } else if (8 == msgType) {
                        mLiveMergeMsgLayout.setBackgroundResource(R.drawable.live_merge_msg_yellow_bg);
                        mLiveMergeMsgImgeView.setVisibility(View.VISIBLE);
                        mLiveMergeMsgImgeView.setImageResource(R.mipmap.live_merge_share);
                        optTypeStr = "分享了你的直播";
                    } else {
                        return;
                    }
                    int optSum = 0;
                    // Under 30 items the count sums each item's mergeNum, counting values below 2
                    // as 1; from 30 items on it is just the list size. Example: mergeNum 3, 1 and
                    // 0 give 5.
                    if(msgList.size() < 30) {
                        for (int i=0;i<msgList.size();i++) {
                            optSum += (msgList.get(i).mergeNum>1 ? msgList.get(i).mergeNum : 1);
                        }
                    } else {
                        optSum = msgList.size();
                    }

                    // The first sender's name is shortened to fit the text view before the count
                    // and verb are added.
                    String textName = TextFormatter.ellipsize(mLiveMergeMsgTextView,msgList.get(0).fromUserName);

                    String tmpwords;
                    // Example: count 5 gives the name plus "等5人" and the verb; count 1 gives the
                    // name and verb only.
                    if (optSum > 1) {
                        tmpwords = textName+"等"+optSum+"人 " + optTypeStr;
                    } else {
                        tmpwords = textName+" " + optTypeStr;
                    }

                    Animation anim = AnimationUtils.loadAnimation(MTPushFlowActivity.this, R.anim.live_merge_msg_anim);
                    mLiveMergeMsgLayout.setVisibility(View.VISIBLE);
                    mLiveMergeMsgTextView.setText(tmpwords);
                    mLiveMergeMsgLayout.startAnimation(anim);

                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The banner stays on screen 1 second after the animation ends, then
                            // hides.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public synchronized void run() {
                                    mLiveMergeMsgLayout.setVisibility(View.GONE);
                                }
                            }, 1000);

                            mLiveMergeMsgLayout.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
        }

    }

    private void dealwithOtherMsg(final ArrayList<MTMsgItem> msgList) {
        // Null or empty lists return early; the per-type work runs on the main thread.
        if(msgList == null || msgList.size() <=0) {
            return;
        }
        try {
            logger.debug("dealwithOtherMsg data:::" + msgList.size() + ":::" + msgList.get(0).type);
            UiUtils.runOnMainThread(new Runnable() {
                @Override public void run() {
                    // Config is refreshed on every batch before items are handled.
                    AppConfig.refreshConfig();
                    try {
                        //非合并操作下发条评论
                        ArrayList<MTMsgItem> commentData = new ArrayList<>();

                        for (MTMsgItem item : msgList) {

                            try {
                                // Null items and ids the IM manager already saw are skipped, so
                                // repeated deliveries are not handled twice.
                                if(item == null || mMsgTool.isDuplicate(item.msgId)) {
                                    continue;
                                }
                                // Plain comments are collected and handed to the list once per
                                // batch instead of one by one.
                                if (1 == item.type) {
                                    logger.debug("dealwithOtherMsg data:::" + item.content);
                                    commentData.add(item);
                                } else if (4 == item.type) {

                                    MTBreakStream bean = JSON.parseObject(item.content, MTBreakStream.class);

                                    // Only stopLive "1" stops the live; an empty reason falls back
                                    // to a default text.
                                    if(bean != null && "1".equals(bean.stopLive)) {
                                        String msg = bean.msg;
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = "您的内容涉嫌违规，已被暂停";
                                        }
                                        breakStream(msg);
                                    }
                                } else if(12 == item.type) {
                                    //直播间上架商品
                                    MTGoodsBean bean = JSON.parseObject(item.content, MTGoodsBean.class);
                                    // Operate "1" pins the goods; any other operate hides the
                                    // pinned goods only if it is the same item.
                                    if(bean != null && "1".equals(bean.getOperate())) {
                                        showUpGoods(bean);
                                    } else  if(bean != null) {
                                        //商品下架，如果和当前主播的上架商品一致，则隐藏商品浮层
                                        hideUpGoods(bean);
                                    }
                                } else if (14 == item.type) {
                                    // Status "1" shows the assistance-list button, anything else
                                    // hides it; a parse that yields null throws here and is caught
                                    // by the per-item handler.
                                    MTAssistMsg assistMsg = JSON.parseObject(item.content, MTAssistMsg.class);
                                    if ("1".equals(assistMsg.status)){
                                        showAssistanceListBtn(true);
                                    } else {
                                        showAssistanceListBtn(false);
                                    }
                                } else if(17 == item.type) {
                                    //排行榜
                                    MTRankMsg rankMsg = JSON.parseObject(item.content, MTRankMsg.class);
                                    // The rank type is stored even when the rank is switched off,
                                    // so openRankList uses the latest one.
                                    mDefaultRankType = rankMsg.rankType;
                                    if ("1".equals(rankMsg.status)) {
                                        mRankLayout.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(rankMsg.rankName)) {
                                            mRankTv.setText(rankMsg.rankName);
                                        }
                                    }else {
                                        mRankLayout.setVisibility(View.GONE);
                                    }
                                } else if (19 == item.type) {
                                    MTDrawUpdateMsg draw = JSON.parseObject(item.content, MTDrawUpdateMsg.class);

                                    if(draw != null) {
                                        // Draw status uses the same three labels as
                                        // getLiveDrawStatus; type "1" also tells the host winners
                                        // were drawn.
                                        if ("0".equals(draw.status)) {
                                            mLiveDrawStatus.setText("待发布");
                                        } else if ("1".equals(draw.status)) {
                                            mLiveDrawStatus.setText("抽奖进行中");
                                        } else if ("2".equals(draw.status)) {
                                            mLiveDrawStatus.setText("全部开奖");
                                        }
                                        if("1".equals(draw.type)) {
                                            ToastUtil.show(MTPushFlowActivity.this, "抽奖已开奖，中奖名单请在抽奖活动中查看");
                                        }
                                    }
                                } else if (21 == item.type) {
                                    //开始抢红包
                                    mRedPacket = JSON.parseObject(item.content, MTRedPacket.class);
                                    // Type 21 (a red packet started) stores the status in the
                                    // singleton, updates the label and reveals the entry if
                                    // hidden.
                                    PushSettings.getInstance().setRedPacketStatus(mRedPacket.status);
                                    PushFlowHelper.setRedpacketStatus(mRedPacket.status, mRedapacketStatusTv);
                                    if (mRedPacketEntrace != null && mRedPacketEntrace.getVisibility() != View.VISIBLE) {
                                        mRedPacketEntrace.setVisibility(View.VISIBLE);
                                    }
                                } else if (22 == item.type) {
                                    //状态刷新
                                    mRedPacket = JSON.parseObject(item.content, MTRedPacket.class);
                                    // Type 22 only refreshes the status and label; the entry's
                                    // visibility is left alone.
                                    PushSettings.getInstance().setRedPacketStatus(mRedPacket.status);
                                    PushFlowHelper.setRedpacketStatus(mRedPacket.status, mRedapacketStatusTv);
                                } else if(100 == item.type) {
                                    // Type 100 pins a message with its expiry; type 101 passes the
                                    // item with status 0, which unpins.
                                    performTopView(1,item);
                                }else if (101 == item.type){
                                    performTopView(0,item);
                                }else if(201 ==  item.type){
                                    MTGoodsExplainMsg msg = JSON.parseObject(item.content, MTGoodsExplainMsg.class);
                                    // State "1" starts the explain bar from zero; any other state
                                    // ends it, with a toast only for stop type "2".
                                    if("1".equals(msg.itemExplainState)) {
                                        //商品开始讲解
                                        live_top_good_explain_ll.setVisibility(View.VISIBLE);
                                        mGoodExplainTimeCounter = 0;
                                    } else {
                                        //结束商品讲解
                                        if("2".equals(msg.stopType)){
                                            ToastUtils.showToast(MTPushFlowActivity.this,"录制结束，已生成讲解片段");
                                        }
                                        live_top_good_explain_ll.setVisibility(View.GONE);
                                        mGoodExplainTimeCounter = 0;
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }

                        if (commentData.size() > 0) {
                            // All comments in the batch go to the list together after the loop.
                            mRecycleView.onPushMessages(commentData); //消息分发
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Pinning state checked by the tick: local pin time and lifetime in milliseconds, both 0 when
     * nothing is pinned.
     */
    private long mLocalMsgTopTime = 0;
    private long mExpireMsgTopTime = 0;
    /**
     * Explain recording seconds: reset on start and stop, seeded from the server by
     * loadGoodExplainInfo, advanced by the tick.
     */
    private int mGoodExplainTimeCounter = 0;

    private void performTopView(int msgStatus, MTMsgItem item){
        logger.error("mLocalMsgTopTime--"+mLocalMsgTopTime);
        logger.error("mExpireMsgTopTime--"+mExpireMsgTopTime);
        // Only status 1 with an item pins; every other call, including 101 and the tick's expiry,
        // hides the view and zeroes both times so the tick stops checking.
        boolean expireEnable = msgStatus == 1 && item != null;
        if(expireEnable) {
            //置顶开始的本地时间
            mLocalMsgTopTime = System.currentTimeMillis();
            //消息有效期时间
            mExpireMsgTopTime = item.expireTime;
            live_pull_flow_msg_top_rl.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(item.fromHeadUrl)){
                // The avatar loads circle-cropped only when a head URL is present; otherwise the
                // previous image stays.
                Glide.with(this).load(item.fromHeadUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(av);
            }
            name.setText(item.fromUserName);
            if(!TextUtils.isEmpty(item.content)){
                // The content is JSON parsed into MTComment, and only its text is shown.
                MTComment commentCard = JSON.parseObject(item.content, MTComment.class);
                content.setText(commentCard.text);
            }
            live_pull_flow_msg_top_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the pinned message opens a sheet with this item and the current room
                    // id.
                    CancelTopMsgSheet sheet = new CancelTopMsgSheet(MTPushFlowActivity.this,item,mRoomId);
                    sheet.show();
                }
            });
        }else{
            live_pull_flow_msg_top_rl.setVisibility(View.GONE);
            mLocalMsgTopTime = 0;
            mExpireMsgTopTime = 0;
        }
    }

    private void breakStream(String message) {
        // Without a pusher the screen just closes; otherwise the push is handed to pauseVideoAndAudio(), IM
        // and the tick stop, and a non-cancellable dialog closes the screen on its only button.
        if (mMTPushFlowHelper == null) {
            finish();
            return;
        }
        mMTPushFlowHelper.pauseVideoAndAudio();
        mMsgTool.disconnect();
        handler.removeCallbacks(mLiveCheckRunnable);
        new SimpleDialog.SimpleDialogBuilder(this)
                .setTitle(message)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setCancelable(false)
                .show();

    }
    private void getUpScreenInfo() {
        HashMap<String, Object> request = new HashMap<>();
        // Asks for the first page of 20 seller items; only the first screen item is shown, and
        // failures leave the card hidden.
        request.put("liveId", mLiveId);
        HashMap<String, Object> page = new HashMap<>();
        page.put("currentPage", 1L);
        page.put("pageSize",20L);
        request.put("page",page);
        ApiExecutor.getInstance().execute("live", "item.getItemsForSeller", "1.0", request, null
                , new ApiCallbacks.Callback2<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        MTUpGoodsBean mtUpGoodsBean = JSON.parseObject(object.toJSONString(), MTUpGoodsBean.class);
                        if(mtUpGoodsBean != null
                                && mtUpGoodsBean.screenItems != null
                                && mtUpGoodsBean.screenItems.size() > 0) {
                            MTGoodsBean upItem = mtUpGoodsBean.screenItems.get(0);
                            showUpGoods(upItem);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFail(ApiError error) {
                    }
                });
    }

    private String mUpScreenGoodsItemId = "";

    private void showUpGoods(MTGoodsBean goodsBean) {
        // Goods without an item id are ignored; the id is remembered so hideUpGoods can match a
        // later removal.
        if(goodsBean == null || TextUtils.isEmpty(goodsBean.getItemId())) {
            return;
        }
        mUpScreenGoodsItemId = goodsBean.getItemId();
        mUpScreenView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(goodsBean.getImgHead())) {
            ImageManager.getInstance().loadInto(goodsBean.getImgHead(), mUpScreenImageView);
        }
        if (!TextUtils.isEmpty(goodsBean.getPromotionTag())) {
            mUpScreenActTv.setVisibility(View.VISIBLE);
            mUpScreenActTv.setText(goodsBean.getPromotionTag());
        } else {
            mUpScreenActTv.setVisibility(View.GONE);
        }
        // The price shows with a "¥" prefix; an empty formatted price hides the price view.
        String priceStr = getPromotionPriceFormat(goodsBean);
        if (!TextUtils.isEmpty(priceStr)) {
            mUpScreenPriceTv.setText("¥" + priceStr);
        } else {
            mUpScreenPriceTv.setVisibility(View.GONE);
        }
    }
    private void hideUpGoods(MTGoodsBean bean) {
        // Hides the card only when the removed item is the one currently shown.
        if(bean == null || mUpScreenGoodsItemId ==null) {
            return;
        }
        if(mUpScreenGoodsItemId.equals(bean.getItemId())) {
            mUpScreenView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取商品优惠价格格式化显示
     */
    public String getPromotionPriceFormat(MTGoodsBean goodsBean) {
        String format = "";

        if (goodsBean.getMinPromotionPrice() > 0 || goodsBean.getPromotionPrice() > 0) {
            // 如果最小一口价优惠,则使用最小一口价优惠
            if (goodsBean.getMinPromotionPrice() > 0) {
                format = PriceFormatter.format(goodsBean.getMinPromotionPrice(), 100.0);
            } else {
                format = PriceFormatter.format(goodsBean.getPromotionPrice(), 100.0);
            }
        } else {
            format = getOriginalPriceMinFormat(goodsBean);
        }
        return format;
    }

    /**
     * 查询最小一口价格，优先选择最小一口价
     */
    public String getOriginalPriceMinFormat(MTGoodsBean goodsBean) {
        String format = "";

        // 如果最小一口价大于0则使用，否则使用一口价
        if (goodsBean.getMinPrice() > 0) {
            format = PriceFormatter.format(goodsBean.getMinPrice(), 100.0);
        } else {
            format = PriceFormatter.format(goodsBean.getPrice(), 100.0);
        }
        return format;
    }

    private void showAssistanceListBtn(boolean isOpen){
        if(isOpen){
            // Opening also reports a supportList event; the button and its spacer always take
            // opposite visibility.
            EventReporter.report(null,2201,"supportList",new HashMap<String, Object>());
        }
        mAssistanceBtn.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        mAssistanceSpace.setVisibility(isOpen ? View.GONE : View.VISIBLE);
    }

    private void permissionToast() {
        ToastUtil.show(MTPushFlowActivity.this, "没有打开相机或音频权限，请在App设置中打开");
    }

    private void openRankList(){
        // Single instance rule; the dialog gets the live id and the current rank type.
        if(mMTRankDialog == null || !mMTRankDialog.isAdded()) {
            mMTRankDialog = LiveRankDialog.newInstance();
            mMTRankDialog.setRankParams(""+mLiveId ,mDefaultRankType);
            mMTRankDialog.show(getSupportFragmentManager(),"RankDialog");
        }
    }

    private AnnouncementPresenter mMTAccouncement;

    private static Logger logger = LoggerFactory.getLoggerByName("MTPushFlowActivity");

    private IMMessageManager mMsgTool = null;

    private MTRedPacket mRedPacket;

    /**
     * The entry shows only when a red packet with an id exists; otherwise, or on failure, the
     * red-packet status in the singleton is cleared.
     */
    private void getRedPacketInfo(){
        HashMap<String, Object> request = new HashMap<>();
        request.put("liveId", "" + mLiveId);
        ApiExecutor.getInstance().execute("live", "hongbao.queryForSeller", "1.0", request, null,
                new ApiCallbacks.Callback2<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // Parse errors are swallowed, leaving the entry and status unchanged.
                            mRedPacket = JSON.parseObject(object.toJSONString(), MTRedPacket.class);
                            if (mRedPacket != null && !TextUtils.isEmpty(mRedPacket.hongbaoId)) {
                                mRedPacketEntrace.setVisibility(View.VISIBLE);
                                PushSettings.getInstance().setRedPacketStatus(mRedPacket.status);
                                PushFlowHelper.setRedpacketStatus(mRedPacket.status, mRedapacketStatusTv);
                            } else {
                                PushSettings.getInstance().setRedPacketStatus("");
                            }
                        }catch (Throwable e){}
                    }
                    @Override
                    public void onFinished() {

                    }
                    @Override
                    public void onFail(ApiError error) {
                        PushSettings.getInstance().setRedPacketStatus("");
                    }

                });
    }

    private void gotoRedPacketInfo(){
        // Without a red packet id there is nothing to show.
        if (mRedPacket == null || TextUtils.isEmpty(mRedPacket.hongbaoId)) {
            return;
        }

        if(mRedPacketInfoDialog == null || !mRedPacketInfoDialog.isAdded()) {
            mRedPacketInfoDialog = new RedPacketInfoDialog();
            if (liveInfoBean != null && liveInfoBean.getLiveInfo() != null) {
                mRedPacketInfoDialog.setLiveInfoWithTag(mLiveId, liveInfoBean.getLiveInfo().getLiveNewStatus(),mRedPacket.hongbaoId);
            }
            mRedPacketInfoDialog.show(getSupportFragmentManager(), "redPacketInfoDialog");
        }

    }

    public void closePopWin() {
        // Reloads the red-packet dialog's content only while it is added.
        if (mRedPacketDialog != null && mRedPacketDialog.isAdded()) {
            mRedPacketDialog.reloadContent();
        }
    }

    /**
     * Asks the host first; choosing start sets the live's screen status to "0" on the server.
     */
    private void checkScreenStatus(){
        PushFlowHelper.showStartChoiceDialog(MTPushFlowActivity.this, liveInfoBean, new PushFlowHelper.StartChoiceListener() {
            @Override
            public void onStart() {
                HashMap<String, Object> param = new HashMap<>();
                param.put("id", liveInfoBean.getLiveInfo().getId() + "");
                param.put("screenStatus", "0");

                ApiExecutor.getInstance().execute("live", "live.optionScreenStatus", "1.0", param, null, new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        String tipText = "";
                        String status = object.getString("status");
                        // Status "1" updates the local copy to 0, so the next press of start skips
                        // this step, and begins pushing; concatenating with "" turns a missing
                        // status into "null" and the failure toast.
                        if(("" + status).equals("1")){
                            liveInfoBean.getLiveInfo().setScreenStatus(0);
                            startPushPlay();
                            tipText = "横屏模式已关闭";
                        } else {
                            tipText = "操作失败";
                        }
                        ToastUtil.show(MTPushFlowActivity.this, tipText);
                    }
                    @Override
                    public void onFinished() {

                    }
                    @Override
                    public void onFail(ApiError error) {
                        String msg = error.getDetail();
                        if (TextUtils.isEmpty(msg)) {
                            msg = error.getMessage();
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(MTPushFlowActivity.this, msg);
                    }
                });
            }
            @Override
            public void onNoStart() {

            }
        });
    }


    private void loadMsgTopInfo() {
        Map<String,Object> param = new HashMap<>();
        // Looks up the room's pinned comment; the message string is URL-decoded before JSON
        // parsing.
        param.put("liveRoomId",mRoomId);

        ApiExecutor.getInstance().execute("livemessage", "livemessage.getTopCommentMsg", "1.0",
                param, new ApiCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if(response != null){
                            String msg = response.getString("msg");
                            if (msg != null) {
                                MTMsgItem item =  JSON.parseObject(Uri.decode(msg), MTMsgItem.class);
                                long expireTime = response.getLong("expireTime");
                                // Only an expire time above 1000 ms pins the message, which then
                                // starts the tick's expiry countdown.
                                if(item != null && expireTime > 1000){
                                    item.expireTime = expireTime;
                                    performTopView(1,item);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFail(ApiError error) {

                    }
                });
    }


    /**
     * Restores the explain bar after starting: elapsed seconds are server time minus explain
     * start, over 1000. Example: 500000 and 380000 give 120, so the bar resumes at 2:00.
     */
    private void loadGoodExplainInfo() {
        Map<String,Object> param = new HashMap<>();
        param.put("liveId",mLiveId);

        ApiExecutor.getInstance().execute("live","live.getLiveExplainingItem", "1.0",
                param, new ApiCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        logger.error("getLiveExplainingItem --- " + response);
                        if(response != null){
                            MTGoodsExplainBean explainBean = JSON.parseObject(response.toJSONString(),MTGoodsExplainBean.class);
                            if(explainBean != null && !TextUtils.isEmpty(explainBean.itemId)){
                                //显示录制中工具内容
                                live_top_good_explain_ll.setVisibility(View.VISIBLE);
                                try {
                                    mGoodExplainTimeCounter =  (int)((explainBean.systemCurrentMills - explainBean.absStartTime)/1000);
                                }catch (Exception e){
                                    live_top_good_explain_ll.setVisibility(View.GONE);
                                }
                            }else {
                                live_top_good_explain_ll.setVisibility(View.GONE);
                            }
                        }else {
                            live_top_good_explain_ll.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onFail(ApiError error) {

                    }
                });
    }

    /**
     * Maps pusher codes to user text; unknown codes give "", which the error handler replaces and
     * the warning handler skips.
     */
    String getMessageByCode(int code) {
        if (code == 1101 || code == 2105) {
            return "正在重新连接，或更换较好的网络！";
        } else if (code == -1314 ) {
            return "请前往手机设置，开启App相机权限！";
        } else if (code == -1317) {
            return "请前往手机设置，开启App麦克风权限！";
        } else if (code == -1301 || code == -1302) {
            return "正在重新编码，如仍有问题请更换直播设备！";
        } else if (code == -1 || code == -2 || code == -3 || code == -5) {
            return "网络异常，请退出直播间，重新进入";
        } else if (code == -4) {
            return "当前设备不可用，请更换直播设备！";
        } else {
            return "";
        }
    }
}
