/*
 * Runs the host's side of a live broadcast screen. It reads a live id from the launch extras,
 * wires the toolbar buttons to dialogs, and drives a LiveController for camera preview and pushing
 * and a MessageController for room chat. On creation it makes sure audio and camera permission are
 * granted, then fetches the broadcast detail. A status of 1 or 2 starts the preview, the message
 * connection, comment history and a once-per-second countdown loop. That loop, the shared
 * LiveState and the startTime/endTime window decide status changes, toasts, stats refreshes and
 * automatic exit, while onDestroy releases the controller, the connection and any pending ticks.
 */
package com.peltevan.direct.business.lv;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import lib.common.base.log.Logger;
import lib.common.base.log.LoggerFactory;
import lib.common.base.permission.PermissionHelper;
import lib.common.base.permission.callback.PermissionCallback;
import lib.live.app.business.stream.control.FormatUtils;
import lib.live.app.business.stream.control.LiveController;
import lib.live.app.business.stream.control.LiveState;
import lib.live.app.business.stream.control.MessageController;
import lib.live.app.business.stream.control.PosterLoader;
import lib.live.app.business.stream.dialog.CouponDialog;
import lib.live.app.business.stream.dialog.ErrorDialog;
import lib.live.app.business.stream.dialog.FinishDialog;
import lib.live.app.business.stream.dialog.ForbidDialog;
import lib.live.app.business.stream.dialog.GoodsDialog;
import lib.live.app.business.stream.dialog.ShareDialog;
import lib.live.app.business.stream.dialog.ToolsDialog;
import lib.live.app.core.net.ApiCallback;
import lib.live.app.core.net.ApiClient;
import lib.live.app.core.net.ErrorInfo;
import lib.live.app.core.share.image.ImageSharer;
import lib.live.app.core.util.common.TimeUtils;
import lib.live.app.core.util.common.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.wdpermission.Permission;
import com.peltevan.direct.R;
import com.peltevan.direct.business.lv.adapter.CommentAdapter;
import com.peltevan.direct.business.lv.bean.CommentBean;
import com.peltevan.direct.business.lv.bean.CommentHisRequest;
import com.peltevan.direct.business.lv.bean.ForiMsgBean;
import com.peltevan.direct.business.lv.bean.HisCommentListBean;
import com.peltevan.direct.business.lv.bean.LiveAllBean;
import com.peltevan.direct.business.lv.bean.LiveInfoRequest;
import com.peltevan.direct.business.lv.bean.TweetBean;
import com.peltevan.direct.business.lv.widget.CommentRecycleView;
import com.peltevan.direct.library.librarybase.ui.activity.WDLiveBaseActivity;

import java.util.List;

/**
 * 主播开播
 */
public class WDLiveDirectActivity extends WDLiveBaseActivity {

    /**
     * Static, so one logger serves every instance; the click handlers log under the tag "stream".
     */
    public static Logger logger = LoggerFactory.getLogger("WDLiveDirectActivity");

    /**
     * 直播详情id
     */
    public int liveDetailId;

    /**
     * Counts the countdown ticks spent live and pushing. Only updateLiveStatus increments it, and
     * the timer text shows it as elapsedSeconds * 1000 milliseconds.
     */
    public int elapsedSeconds = 0;
    /**
     * 直播视频预览
     */
    public FrameLayout videoPreviewLayout;
    // 头部右上角视频直播信息
    public TextView onlineText;
    /**
     * Receives the formatted like count from each successful realTimeData response.
     */
    public TextView tweetText;
    /**
     * Rewritten on every countdown tick, before updateLiveStatus runs, so it shows the count from
     * the previous tick.
     */
    public TextView timeText;
    // Kbps
    public TextView kbpsText;

    /**
     * Together with statusImage, reset on every tick by updateLiveStatus from liveStatus and
     * playStatus.
     */
    public TextView statusText;

    public ImageView statusImage;

    // 开始/继续直播提示布局
    public LinearLayout playStatusLayout;
    /**
     * Reads "开始直播" while the broadcast has not started and "继续直播" while a started broadcast is
     * paused.
     */
    public TextView playStatusText;

    // 评论列表
    public CommentRecycleView commentView;

    /**
     * Holds the two local notices first, then live and history comments; the msgId of its last
     * element is the paging cursor for history.
     */
    public CommentAdapter commentAdapter;

    // 直播控制器
    public LiveController liveController;

    /**
     * Created in initMessageController, which runs after initLiveController, yet the detail
     * success path calls connect on it, so the null checks elsewhere guard the window before it
     * exists.
     */
    public MessageController messageController;

    // 主播当前状态
    public LiveState liveState = LiveState.getInstance();

    /**
     * Set once addNoticeComments has added the local notices, and checked after every history
     * request completes.
     */
    public boolean noticeShown = false;

    /**
     * Kept on the activity, not in LiveState, so the five-minute warning shows once per activity
     * instance, while the start, early and end tips are tracked in the shared LiveState.
     */
    public boolean countdownWarned = false;

    /**
     * Created lazily and reused; showFinishDialog installs a fresh listener each time it shows.
     */
    public FinishDialog finishDialog;

    /**
     * Reused across load failures, so retries and exits all go through one instance.
     */
    public ErrorDialog errorDialog;

    /**
     * Static, so every instance of this activity shares it; startCountdown only recreates it when
     * it is null, and onDestroy removes all of its callbacks and messages.
     */
    public static Handler handler = new Handler();

    /**
     * Null until the detail request succeeds, which is why the share, goods, coupon, countdown and
     * reconnect paths all check it first.
     */
    public LiveAllBean liveInfo;

    /**
     * Millisecond timestamps copied from the detail response and compared against TimeUtils.now(),
     * as the 60 * 1000 and 900 * 1000 thresholds in the countdown show.
     */
    public long startTime;
    public long endTime;

    /**
     * Held as a field so the helper outlives the request call while its callback is pending.
     */
    public PermissionHelper permissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct);
        // Keeps the display awake for the whole time this window is shown, so a long broadcast
        // does not let the screen sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With no extras the id stays 0. If the bundle lacks the key, getString returns null and
        // Integer.parseInt throws NumberFormatException, as it does for any non-numeric text.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String liveId = b.getString("liveDetailId");
            liveDetailId = Integer.parseInt(liveId);
        }
        // Views must exist before the controllers start, because a detail response can touch the
        // preview layout, the comment list and the status widgets.
        initViews();
        initCommentView();
        initLiveController();
        initMessageController();
    }

    /**
     * 申请录音和相机权限
     */
    public void applyPermission() {
        permissionRequest = new PermissionHelper(this);
        // Asks for RECORD_AUDIO and CAMERA together; the callback fires once for the whole set.
        permissionRequest.request(new PermissionCallback() {
            @Override
            public void onGranted() {
                // The detail load, and through it the preview and countdown, starts only after
                // both permissions are granted.
                loadLiveDetail();
            }

            @Override
            public void onDenied(PermissionHelper request, List<Permission> deniedPermissions) {
                // On denial only a toast is shown; no detail is loaded, so no preview, message
                // connection or countdown ever starts.
                ToastUtils.show(WDLiveDirectActivity.this, "没有打开相机或音频权限，请在App设置中打开");
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    // 初始化需要的View
    public final void initViews() {
        // 预览layout
        videoPreviewLayout = findViewById(R.id.frameVideoPreview);
        // 视频码率
        kbpsText = findViewById(R.id.live_top_title_kbps);
        timeText = findViewById(R.id.live_top_title_time);
        statusText = findViewById(R.id.live_top_title_status);
        statusImage = findViewById(R.id.live_top_title_status_img);
        onlineText = findViewById(R.id.live_top_title_online);
        tweetText = findViewById(R.id.live_top_title_tweet);
        // 显示"开始/继续直播"布局
        playStatusLayout = findViewById(R.id.live_play_status);
        // "开始/继续直播"文案
        playStatusText = findViewById(R.id.live_play_status_txt);
        // 工具图标
        ImageView toolsButton = findViewById(R.id.live_bottom_menu_tools);
        // 商品图标
        ImageView goodsButton = findViewById(R.id.live_bottom_menu_goods);
        // 分享图标
        ImageView shareButton = findViewById(R.id.live_bottom_menu_share);
        // 优惠券图标
        ImageView couponButton = findViewById(R.id.live_bottom_menu_coupon);
        // 关闭图标
        LinearLayout closeLayout = findViewById(R.id.live_top_title_right);
        /**
         * 继续直播点击事件
         */
        playStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes pushing and hides the prompt right away; the next tick's
                // updateLiveStatus shows it again if playStatus is still 2.
                liveController.continuePush();
                // 关闭继续直播布局
                getPlayStatusLayout().setVisibility(View.GONE);
            }
        });
        /**
         * 商品点击事件
         */
        goodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsDialog fragment = new GoodsDialog();
                // Stays 0 when the detail has not loaded, and then setLiveInfo is skipped, so the
                // dialog opens without an id or status.
                int status = 0;
                // 判断liveInfo是否存在
                if (getLiveInfo() != null && getLiveInfo().getLiveInfo() != null) {
                    status = getLiveInfo().getLiveInfo().getLiveStatus();
                    fragment.setLiveInfo(getLiveDetailId(), status);
                }
                fragment.showDialog(getSupportFragmentManager(), "goodsDialog");
                logger.d("stream", "streamGoodsClick");
            }
        });
        /**
         * 优惠券点击事件
         */
        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog fragment = new CouponDialog();
                // Same guard as the goods dialog: without loaded detail the coupon dialog gets no
                // id or status.
                int status = 0;
                // 判断liveInfo是否存在
                if (getLiveInfo() != null && getLiveInfo().getLiveInfo() != null) {
                    status = getLiveInfo().getLiveInfo().getLiveStatus();
                    fragment.setLiveInfo(getLiveDetailId(), status);
                }
                fragment.showDialog(getSupportFragmentManager(), "couponDialog");
                logger.d("stream", "streamCouponClick");
            }
        });
        /**
         * 分享按钮点击
         */
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog fragment = ShareDialog.newInstance();
                fragment.showDialog(getSupportFragmentManager(), "shareDialog");
                logger.d("stream", "streamShareClick");
                // The listener is attached after showDialog, so share clicks depend on it being in
                // place before the user taps.
                fragment.setListener(new ShareDialog.Listener() {
                    @Override
                    public void onCancelClick(View shareView) {
                    }

                    @Override
                    public void onShareChatClick(View shareView) {
                        // false sends the poster to a chat and true to the timeline, as passed on
                        // to ImageSharer.share.
                        shareLivePoster(false);
                    }

                    @Override
                    public void onShareTimelineClick(View shareView) {
                        shareLivePoster(true);
                    }
                });
            }
        });
        /**
         * 关闭按钮点击事件
         */
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinishDialog();
            }
        });
        /**
         * 工具按钮点击事件
         */
        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsDialog fragment = ToolsDialog.newInstance();
                fragment.showDialog(getSupportFragmentManager(), "toolsDialog");
                logger.d("stream", "streamMoreClick");
                fragment.setListener(new ToolsDialog.Listener() {
                    @Override
                    public void onBeautyChanged(SeekBar seekBar, int progress) {
                        liveController.setBeautyLevel(progress);
                    }

                    @Override
                    public void onPauseClick(View v) {
                        // togglePush flips pushing; LiveController reports the new state through
                        // onPushStarted and onPushPaused, which write playStatus. The visibility
                        // below follows whatever playStatus reads right after the toggle, and the
                        // next tick reapplies it.
                        liveController.togglePush();
                        // 更新播放状态
                        if (liveState.getPlayStatus() == 1) {
                            getPlayStatusLayout().setVisibility(View.GONE);
                        } else if (liveState.getPlayStatus() == 2) {
                            getPlayStatusLayout().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSwitchCameraClick(View v) {
                        liveController.switchCamera();
                    }

                    @Override
                    public void onRefreshClick(View v) {
                        // Drops the message connection and reconnects it with the loaded detail.
                        refreshMessageController();
                    }

                    @Override
                    public void onFlashClick(View v) {
                        liveController.toggleFlash();
                    }

                    @Override
                    public void onMirrorClick(View v) {
                        liveController.toggleMirror();
                    }

                    @Override
                    public void onCancelClick(View v) {
                    }
                });
            }
        });
    }

    /**
     * Both the close button and the back key open this dialog, so every user-driven exit chooses
     * between leaving and ending here.
     */
    public final void showFinishDialog() {
        if (finishDialog == null) {
            finishDialog = FinishDialog.newInstance();
        }
        finishDialog.showDialog(getSupportFragmentManager(), "finishDialog");
        finishDialog.setListener(new FinishDialog.Listener() {
            @Override
            public void onExitClick(View view) {
                // Exiting stops pushing, then leaves. The server-side
                // broadcast is not ended here.
                liveController.stopPush();
                finish();
            }

            @Override
            public void onFinishClick(View view) {
                // Only a live broadcast (status 1) is ended on the server through finishLive; any
                // other status just stops pushing, disconnects and closes.
                if (liveState.getLiveStatus() == 1) {
                    finishLive();
                } else {
                    exitLive();
                }
            }

            @Override
            public void onCancelClick(View view) {
            }
        });
    }

    /**
     * 退出 停止推流
     */
    public final void exitLive() {
        // The shared exit path: stops pushing, drops the chat connection if it exists, and
        // finishes. It is reached from the finish dialog, the error dialog, a successful finish
        // request and the countdown's early and end checks.
        liveController.stopPush();
        if (messageController != null){
            messageController.disconnect();
        }
        finish();
    }

    /**
     * 结束直播请求
     */
    public final void finishLive() {
        LiveInfoRequest liveInfoRequest = new LiveInfoRequest();
        liveInfoRequest.setId(liveDetailId);
        // Calls the "live.finish" method at version "1.0" with only the live id; exitLive runs
        // only from onSuccess.
        ApiClient.getInstance().request("gems", "live.finish", "1.0",
                liveInfoRequest, new ApiCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The activity exits only when the server accepts the finish. On error
                        // a toast is shown, and the dialog stays dismissed.
                        exitLive();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        ToastUtils.show(WDLiveDirectActivity.this, "结束直播失败，请重试");
                    }
                });
    }

    /**
     * 加载直播间详情信息
     */
    public final void loadLiveDetail() {
        // Fetches the seller's view of the broadcast. Both the permission path and the error
        // dialog's retry lead here, and each success with status 1 or 2 calls startCountdown
        // again.
        LiveInfoRequest liveInfoRequest = new LiveInfoRequest();
        liveInfoRequest.setId(liveDetailId);
        ApiClient.getInstance().request("gems", "live.sellerLiveDetail", "1.0",
                liveInfoRequest, new ApiCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        liveInfo = b.a.a.a_2.parseObject(jsonObject.toJSONString(),
                                LiveAllBean.class);
                        // When the response has no inner live info, nothing further happens and no
                        // message is shown.
                        if (liveInfo.getLiveInfo() != null) {
                            int status = liveInfo.getLiveInfo().getLiveStatus();
                            startTime = liveInfo.getLiveInfo().getStartTime();
                            endTime = liveInfo.getLiveInfo().getEndTime();
                            // Status 1 is treated as live and 2 as not yet started, matching
                            // updateLiveStatus; any other value leaves the screen idle with a
                            // toast.
                            if (status == 1 || status == 2) {
                                liveState.setLiveStatus(status);
                                // 启动直播倒计时
                                startCountdown();
                                // 预览直播视频
                                liveController.startPreview(liveInfo.getLiveInfo(), videoPreviewLayout);
                                // 消息控制初始化
                                messageController.connect(liveInfo.getLiveInfo());
                                // History is first requested only after the status is stored,
                                // because loadCommentHistory appends pages only while liveStatus
                                // is 1.
                                commentView.requestMore();
                            } else {
                                ToastUtils.show(WDLiveDirectActivity.this, "直播不存在或者已结束");
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // On failure paging is left open and the error dialog offers exit or a
                        // retry of this same request.
                        commentView.setHasMore(true);
                        // 弹出错误框，可退出或重试
                        showErrorDialog();
                    }
                });
    }

    /**
     * 刷新视频统计数据
     */
    public final void refreshRealTimeData() {
        LiveInfoRequest liveInfoRequest = new LiveInfoRequest();
        liveInfoRequest.setId(liveDetailId);
        // Polls "live.realTimeData" for the like counter; failures are ignored because the
        // countdown asks again a few seconds later.
        ApiClient.getInstance().request("gems", "live.realTimeData", "1.0",
                liveInfoRequest, new ApiCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        TweetBean tweetBean = b.a.a.a_2.parseObject(jsonObject.toJSONString(),
                                TweetBean.class);
                        getTweetText().setText(FormatUtils.format(tweetBean.getLike()));
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                    }
                });
    }

    /**
     * 每秒检查直播状态，更新倒计时
     */
    public final void startCountdown() {
        if (handler == null) {
            handler = new Handler();
        }

        // Each run ends by calling startCountdown again, so one call keeps a tick chain alive
        // about once a second until onDestroy clears the handler, and every extra call starts
        // another chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Negative before the scheduled start. With a start at 10:00:00 and now at
                // 09:59:30 it is -30000; liveDuration is the time left until endTime.
                long liveTimeposition = TimeUtils.now() - getStartTime();
                long liveDuration = getEndTime() - TimeUtils.now();
                // 开播前1分钟内且为未开始状态，提示即将开播，且不重复提示
                if (liveTimeposition >= -60 * 1000
                        && liveTimeposition < 0
                        && liveInfo != null
                        && getLiveState().getLiveStatus() == 2
                        && !getLiveState().isStartTipShown()) {
                    // At -30000 with status 2 and no earlier tip, this toast fires once; the
                    // LiveState flag blocks it on later ticks.
                    ToastUtils.show(WDLiveDirectActivity.this, "直播将于1分钟后开始，请做好准备");
                    getLiveState().setStartTipShown(true);
                }
                // 到达开播时间后切换为直播状态
                if (liveTimeposition >= 0
                        && liveInfo != null
                        && getLiveState().getLiveStatus() == 2) {
                    // Once the start time is reached, a not-started broadcast becomes live. At
                    // +1000 ms, status 2 turns into 1.
                    getLiveState().setLiveStatus(1);
                }
                // 开播前15分钟内为未开始状态
                if (liveTimeposition > -900 * 1000 && liveTimeposition < 0) {
                    // Within the 15 minutes before the start the status is forced back to 2, even
                    // if the server had reported 1.
                    getLiveState().setLiveStatus(2);
                }
                // 早于开播前15分钟，提示后退出
                if (getLiveState().getLiveStatus() == 2
                        && liveTimeposition < -900 * 1000) {
                    // At 20 minutes early (-1200000) with status 2, the toast shows once and
                    // exitLive runs on each tick that still reaches here.
                    if (!getLiveState().isEarlyTipShown()) {
                        ToastUtils.show(WDLiveDirectActivity.this, "直播前15分才可进入调试");
                        getLiveState().setEarlyTipShown(true);
                    }
                    exitLive();
                }
                // 开播后定期刷新统计信息
                if (liveTimeposition > 0 && liveDuration > 0 && (liveTimeposition / 1000) % 3 == 0) {
                    // Fires on ticks where the whole seconds since the start divide by 3. For
                    // example, 6500 ms gives 6 and refreshes, while 7400 ms gives 7 and skips.
                    refreshRealTimeData();
                }
                // 距结束不足5分钟且未提醒过时，提醒剩余时长
                if (liveDuration < 300 * 1000 && liveDuration > 0 && !isCountdownWarned()) {
                    // Rounds the remaining time up to whole minutes. For 150000 ms, (150000 +
                    // 59999) / 60000 = 3.
                    ToastUtils.show(WDLiveDirectActivity.this, "直播将于"
                            + FormatUtils.format((liveDuration + 60 * 1000 - 1) / (60 * 1000)) + "分钟内结束，请安排好时间");
                    setCountdownWarned(true);
                }
                // 到达结束时间时退出
                if (liveDuration <= 0) {
                    // Once endTime has passed the end toast shows once, then exitLive runs.
                    if (!getLiveState().isEndTipShown()) {
                        ToastUtils.show(WDLiveDirectActivity.this, "直播不存在或者已结束");
                        getLiveState().setEndTipShown(true);
                    }
                    exitLive();
                }
                // Converts the counted seconds to milliseconds for FormatUtils.formatDuration; 75
                // ticks give 75000.
                getTimeText().setText(FormatUtils.formatDuration(getElapsedSeconds() * 1000));
                updateLiveStatus();
                startCountdown();
            }
        }, 1000);
    }

    /**
     * 加载直播详情失败时弹出错误框，可退出或重试
     */
    public final void showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = ErrorDialog.newInstance();
        }
        errorDialog.showDialog(getSupportFragmentManager(), "errorDialog");
        // The listener is replaced on every show; retry repeats the detail request, which can
        // start another countdown chain on success.
        errorDialog.setListener(new ErrorDialog.Listener() {
            @Override
            public void onExitClick(View view) {
                exitLive();
            }

            @Override
            public void onRetryClick(View view) {
                loadLiveDetail();
            }
        });
    }

    /**
     * 设置评论列表参数，同时增加本地评论列表信息
     */
    public final void initCommentView() {
        commentView = findViewById(R.id.live_bottom_comment);
        // 初始化评论适配器
        commentAdapter = new CommentAdapter();
        // 设置评论适配器
        commentView.setAdapter(commentAdapter);
        // 添加通知本地消息
        addNoticeComments();
        // 设置加载更多回调
        commentView.setRequestCallBack(new CommentRecycleView.LoadMoreCallback() {
            @Override
            public void onLoadMore() {
                // Uses the msgId of the last listed comment as the cursor, and null when the list
                // is empty so the first page is requested.
                Long lastMsgId = null;
                if (commentAdapter.getComments() != null && !commentAdapter.getComments().isEmpty()) {
                    lastMsgId = commentAdapter.getComments()
                            .get(commentAdapter.getComments().size() - 1).getMsgId();
                }
                loadCommentHistory(lastMsgId);
            }

            @Override
            public boolean shouldLoadMore(int offset) {
                if (commentAdapter.getComments() == null) {
                    return true;
                }
                // Asks for more when four or fewer items remain past the offset. With 10 comments,
                // offset 6 leaves 4 and loads, while offset 5 leaves 5 and does not.
                return commentAdapter.getComments().size() - offset <= 4;
            }
        });
    }

    /**
     * 初始化直播控制器
     */
    public final void initLiveController() {
        // The listener is set before the permission check, so push and bitrate events have
        // somewhere to go as soon as the preview starts.
        liveController = new LiveController(this);
        // 加载直播监听
        liveController.setListener(new LiveController.Listener() {
            @Override
            public void onPushStarted() {
                // playStatus 1 means pushing and 2 means paused; updateLiveStatus and the pause
                // button both read these values.
                liveState.setPlayStatus(1);
            }

            @Override
            public void onPushPaused() {
                liveState.setPlayStatus(2);
            }

            @Override
            public void onNotice(String online) {
                // Controller notices show in the comment list as type 1 "系统通知" entries, the same
                // shape as the local system notice.
                CommentBean nonSystem = new CommentBean();
                nonSystem.setType(1);
                nonSystem.setName("系统通知");
                nonSystem.setComment(online);
                commentAdapter.addComment(nonSystem);
            }

            @Override
            public void onBitrateText(String status) {
                getKbpsText().setText(status);
            }
        });
        // When permissions are already granted, the detail loads directly and the request dialog
        // is skipped.
        if (!liveController.hasPermissions()) {
            applyPermission();
        } else {
            loadLiveDetail();
        }
    }

    /**
     * 初始化消息
     */
    public final void initMessageController() {
        messageController = new MessageController(this);
        // init runs before the listener is set and before connect, which happens only after the
        // detail loads.
        messageController.init();
        messageController.setListener(new MessageController.Listener() {
            @Override
            public void onComment(CommentBean comment) {
                // Room comments are shown only while live; any that arrive before the start are
                // dropped, not queued.
                if (liveState.getLiveStatus() == 1) {
                    commentAdapter.addComment(comment);
                }
            }

            @Override
            public void onMessage(String cloud) {
            }

            @Override
            public void onForbidden(ForiMsgBean msg) {
                // A forbid message stops pushing at once, and confirming the dialog closes the
                // screen; onDestroy then releases the controllers.
                liveController.stopPush();
                ForbidDialog forbidDialog = ForbidDialog.newInstance();
                forbidDialog.setMessage(msg.getForbidMsg());
                forbidDialog.setListener(new ForbidDialog.Listener() {
                    @Override
                    public void onConfirmClick(View view) {
                        finish();
                    }
                });
                forbidDialog.showDialog(getSupportFragmentManager(), "forbidDialog");
            }

            @Override
            public void onNotice(String cloudStreamId) {
                CommentBean nonSystem = new CommentBean();
                nonSystem.setType(1);
                nonSystem.setName("系统通知");
                nonSystem.setComment(cloudStreamId);
                commentAdapter.addComment(nonSystem);
            }

            @Override
            public void onOnlineText(String onlineInfo) {
                // The online count is shown only while live, so before the start the header keeps
                // its initial text.
                if (liveState.getLiveStatus() == 1) {
                    getOnlineText().setText(onlineInfo);
                }
            }
        });
    }

    /**
     * Adds two local entries, an announcement of type 0 and a system notice of type 1, then
     * records that this was done.
     */
    public final void addNoticeComments() {
        // 系统公告
        CommentBean notice = new CommentBean();
        notice.setName("公告");
        notice.setType(0);
        notice.setComment("示例平台倡导绿色健康直播，直播内容和公告评论请遵守相关法律法规，切勿直播违法内容。直播到结束时间将自动下播，请合理安排直播时间。");
        commentAdapter.addComment(notice);
        // 系统通知
        CommentBean nonSystem = new CommentBean();
        nonSystem.setName("系统通知");
        nonSystem.setType(1);
        nonSystem.setComment("未开始或暂停情况下，买家不会看到你的画面");
        commentAdapter.addComment(nonSystem);
        noticeShown = true;
    }

    /**
     * Used by the tools dialog's refresh button. The connection is dropped first; without loaded
     * detail it is not reopened.
     */
    public final void refreshMessageController() {
        // 先断开当前消息连接
        if (messageController != null) {
            messageController.disconnect();
        }
        // 重新连接
        if (liveInfo != null) {
            if (messageController != null) {
                messageController.connect(liveInfo.getLiveInfo());
            }
        }
    }

    /**
     * 更新文字状态
     */
    public final void updateLiveStatus() {
        // 根据直播状态更新状态文字、图标和提示布局
        if (liveState.getLiveStatus() == 2) {
            // With status 2, the label reads "未开始" and a paused push shows the "开始直播" prompt. In
            // any other status, pushing shows "直播中" and adds one second, and pausing shows "暂停中"
            // with the "继续直播" prompt.
            statusText.setText("未开始");
            statusImage.setBackgroundResource(R.drawable.live_status_circle_unstart);
            if (liveState.getPlayStatus() == 2) {
                playStatusLayout.setVisibility(View.VISIBLE);
                playStatusText.setText("开始直播");
            }
        } else {
            if (liveState.getPlayStatus() == 1) {
                statusText.setText("直播中");
                // Called once per countdown tick, so this adds one second per tick only while the
                // broadcast is live and pushing.
                elapsedSeconds ++;
                statusImage.setBackgroundResource(R.drawable.live_status_circle_living);
            }
            if (liveState.getPlayStatus() == 2) {
                statusText.setText("暂停中");
                statusImage.setBackgroundResource(R.drawable.live_status_circle_pause);
            }
            if (liveState.getPlayStatus() == 2) {
                playStatusLayout.setVisibility(View.VISIBLE);
                playStatusText.setText("继续直播");
            }
        }
        if (liveState.getPlayStatus() == 1) {
            // Pushing always hides the prompt, whatever the broadcast status is.
            playStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载历史评论并追加到列表
     */
    public final void loadCommentHistory(Long msgId) {
        CommentHisRequest commentInfoRequest = new CommentHisRequest();
        commentInfoRequest.setId(liveDetailId);
        commentInfoRequest.setLastMsgId(msgId);
        // Requests "live.listTodayMsgs" for this live id, starting after the given msgId, or from
        // the start when it is null.
        ApiClient.getInstance().request("gems", "live.listTodayMsgs", "1.0",
                commentInfoRequest, new ApiCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                        // Runs after each history request finishes, whatever the outcome.
                        if (isNoticeShown()) {
                            commentView.j(0);
                            setNoticeShown(true);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        HisCommentListBean commentList
                                = b.a.a.a_2.parseObject(jsonObject.toJSONString(), HisCommentListBean.class);
                        if (commentList != null
                                && commentList.getData() != null && !commentList.getData().isEmpty()) {
                            // 直播中才追加评论
                            if (getLiveState().getLiveStatus() == 1) {
                                // A page is appended only while live. Before that, a non-empty
                                // page is discarded and hasMore is left as it was.
                                commentAdapter.addComments(commentList.getData());
                                commentView.setHasMore(commentList.isHasMore());
                            }
                        } else {
                            // An empty or missing page ends paging until something sets hasMore
                            // again.
                            commentView.setHasMore(false);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // Errors leave paging enabled, so a later scroll can retry the same
                        // cursor.
                        commentView.setHasMore(true);
                    }
                });
    }

    /**
     * 分享直播海报
     */
    public final void shareLivePoster(final boolean broadcast) {
        // Sharing needs the poster reference from the loaded detail; without it the user gets the
        // "直播数据错误" toast.
        if (liveInfo != null && liveInfo.getLiveInfo() != null
                && liveInfo.getLiveInfo().getLiveSharePost() != null) {
            PosterLoader.load(liveInfo.getLiveInfo().getLiveSharePost(), this, new PosterLoader.Callback() {

                @Override
                public void onError() {
                }

                @Override
                public void onLoaded(byte[] poster) {
                    // The loaded poster bytes go straight to the sharer; load errors and the
                    // finish callback are ignored.
                    ImageSharer.share(poster, broadcast);
                }

                @Override
                public void onFinish() {
                }
            });
        } else {
            ToastUtils.show(this, "直播数据错误");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions from pausing are caught and printed so the lifecycle callback still
        // completes.
        try {
            // 暂停推流
            liveController.pause();
        } catch (Exception p) {
            p.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as onPause; resume runs after onCreate, so liveController already exists
        // here.
        try {
            // 恢复推流
            liveController.resume();
        } catch (Exception p) {
            p.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the stream, drops the chat connection and clears the handler; without that last
        // step the tick chain would keep posting to a destroyed screen.
        super.onDestroy();
        // 关闭当前直播推拉流
        liveController.destroy();
        // 断开消息连接
        if (messageController != null) {
            messageController.disconnect();
        }
        // 关闭倒计时
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The back key opens the finish dialog instead of the default close, so stopping the push
        // or ending the broadcast is always offered.
        showFinishDialog();
    }

    /**
     * Private accessors used from the anonymous listeners and the countdown runnable; they return
     * the fields unchanged.
     */
    private TextView getKbpsText() {
        return kbpsText;
    }

    private TextView getTweetText() {
        return tweetText;
    }

    private TextView getOnlineText() {
        return onlineText;
    }

    private TextView getTimeText() {
        return timeText;
    }

    private LinearLayout getPlayStatusLayout() {
        return playStatusLayout;
    }

    private LiveState getLiveState() {
        return liveState;
    }

    private boolean isNoticeShown() {
        return noticeShown;
    }

    private boolean isCountdownWarned() {
        return countdownWarned;
    }

    private LiveAllBean getLiveInfo() {
        return liveInfo;
    }

    private long getStartTime() {
        return startTime;
    }

    private long getEndTime() {
        return endTime;
    }

    private int getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * Assigns the flag and returns the value just assigned; callers ignore the result.
     */
    private boolean setNoticeShown(boolean shown) {
        return this.noticeShown = shown;
    }

    private boolean setCountdownWarned(boolean warned) {
        return this.countdownWarned = warned;
    }

    private int getLiveDetailId() {
        return liveDetailId;
    }
}
