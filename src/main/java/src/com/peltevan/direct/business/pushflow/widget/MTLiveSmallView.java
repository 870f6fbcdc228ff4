/*
 * Embeds a small live-stream player. setLive stores the live id and listener, stops any current
 * playback and calls loadLiveInfo, which fetches the room's info and, by its status code, either
 * starts playback or switches to the waiting, paused, ended or unknown view. startPlayback creates
 * one TXLivePlayer on first use and reuses it, binding it to the TXCloudVideoView. After a
 * disconnect or another negative event code, its play events call loadLiveInfo again. Fetch
 * results are reported to the LiveStateListener, except a failed request or missing live info.
 * startPlayback reads liveBean, playUrl and startTime set by a successful fetch.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.content.Context;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.module.MTAllBean;
import com.peltevan.direct.business.pushflow.module.MTInfoRequest;
import com.peltevan.direct.library.report.EventReporter;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

public class MTLiveSmallView extends RelativeLayout {
    private static final String TAG = MTLiveSmallView.class.getSimpleName();

    private Context context;
    /**
     * May be null; every call site checks it before reporting.
     */
    private LiveStateListener stateListener;
    private TXCloudVideoView videoView;
    private TXLivePlayConfig playConfig;
    private ContentLoadingProgressBar loadingBar;
    private TextView refreshButton;
    private TextView statusText;
    private MTAllBean liveBean;
    private String playUrl;
    private String liveId;
    /**
     * Created on first playback and kept afterwards. stopPlayer stops it but does not release it.
     */
    private TXLivePlayer player;
    /**
     * Taken from the last fetch. While TimeUtils.currentTimeMillis() is below it, startPlayback
     * shows the waiting view instead of playing.
     */
    private long startTime = 0;
    private long endTime = 0;

    public MTLiveSmallView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public MTLiveSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MTLiveSmallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_small_view, this);

        videoView = findViewById(R.id.video_view_tx);
        refreshButton = findViewById(R.id.video_refresh_btn);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports event 2101, then repeats setLive with the stored id and listener, which
                // stops playback and fetches the info again.
                EventReporter.report(null, 2101, "refresh", new HashMap());
                MTLiveSmallView.this.setLive(liveId, stateListener);
            }
        });
        statusText = findViewById(R.id.video_status_tv);
        loadingBar = findViewById(R.id.content_loading_progress_bar);
        videoView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radius = 16;
                // Clips the video to its bounds with a 16-pixel corner radius; the outline is
                // recomputed from the view's current size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        videoView.setClipToOutline(true);
    }

    public void setLive(String liveId, LiveStateListener stateListener) {
        this.liveId = liveId;
        this.stateListener = stateListener;
        // An empty id is still stored, but nothing is stopped or fetched.
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        stopPlayer();

        loadLiveInfo();
    }

    public void stopPlayer() {
        // Only a playing player is stopped, and the instance is kept for reuse.
        if (player != null && player.isPlaying()) {
            player.stopPlay(true); // true 代表清除最后一帧画面
        }
    }

    private void startPlayback() {
        // A cached status of 200 reports onPaused, but the code below still goes on to start
        // playback.
        if (liveBean != null && liveBean.getLiveInfo() != null && liveBean.getLiveInfo().getLiveNewStatus() == 200) {
            //pause
            LiveStateListener listener = stateListener;
            if (listener != null) {
                listener.onPaused(liveBean);
            }
        }
        // A screen status of 1 selects adjust-resolution rendering; any other value selects
        // full-fill.
        boolean useScreen = (liveBean != null && liveBean.getLiveInfo() != null &&
                liveBean.getLiveInfo().getScreenStatus() == 1);
        // Before the scheduled start time no player is created; the waiting state is shown instead.
        if (TimeUtils.currentTimeMillis() < startTime) {
            // Returns before a player is created, so nothing plays until a later fetch runs after
            // startTime.
            showWaiting();
            LiveStateListener listener = stateListener;
            if (listener != null) {
                listener.onWaiting(liveBean);
            }
            return;
        }

        if (player == null) {
            player = new TXLivePlayer(context);
        }
        player.setRenderRotation(0);
        player.setRenderMode(useScreen ? TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION : TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        // A new config is built on each start. It is passed to the player now and passed again
        // below, once the message and retry fields have been set.
        playConfig = new TXLivePlayConfig();
        // 开启缓存自动调整
        playConfig.setAutoAdjustCacheTime(true);
        // 最大缓存时间
        playConfig.setMaxAutoAdjustCacheTime(4);
        // 最小缓存时间
        playConfig.setMinAutoAdjustCacheTime(1);
        player.setConfig(playConfig);
        // 将播放器与视频View绑定
        player.setPlayerView(videoView);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                // PLAY_ERR_NET_DISCONNECT is checked before the general negative branch. Both
                // branches stop the player and fetch the info again, which restarts playback only
                // if the status is still 100.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {//已结束
                    // 直播流结束
                    showEnded();
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {//链接错误
                    // 错误通知
                    showError();
                    loadLiveInfo();
                } else if (event < 0) {
                    showUnknown();
                    loadLiveInfo();
                }
            }

            @Override
            public void onNetStatus(Bundle param) {
                // 网络状态通知
            }
        });
        playConfig.setEnableMessage(true);
        // 重试间隔2秒
        playConfig.setConnectRetryInterval(2);
        // 重试5次
        playConfig.setConnectRetryCount(5);

        // Passed again so the player receives the message and retry settings that were set after
        // the first setConfig.
        player.setConfig(playConfig);

        // FLV live is the default; any URL containing .m3u8, such as a path ending in index.m3u8,
        // is played as HLS.
        int type = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        if (playUrl.contains(".m3u8")) {
            type = TXLivePlayer.PLAY_TYPE_VOD_HLS;
        }

        // A negative return gives the error view and onPlayFailed. Otherwise the refresh button is
        // hidden, the video is shown and onStarted fires.
        if (player.startLivePlay(playUrl, type) < 0) {
            showError();
            LiveStateListener listener = stateListener;
            if (listener != null) {
                listener.onPlayFailed(liveBean);
            }
        } else {
            refreshButton.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            LiveStateListener listener = stateListener;
            if (listener != null) {
                listener.onStarted(liveBean);
            }
        }
    }

    public void setRenderMode(int renderMode) {
        if (player != null) {
            // Any value other than RENDER_MODE_ADJUST_RESOLUTION maps to full-fill. Nothing
            // happens before the player exists, and the next startPlayback sets the mode from the
            // screen status again.
            player.setRenderMode(renderMode == TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION ?
                    TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION : TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        }
    }

    /**
     * Hides the refresh button, shows the loading bar, then requests live.index version 4.0 for
     * the numeric liveId.
     */
    public void loadLiveInfo() {
        try {
            refreshButton.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            MTInfoRequest request = new MTInfoRequest();
            // A liveId that does not parse as a long throws here, before any request is sent; the
            // outer catch only prints it.
            request.setId(Long.parseLong(liveId));
            ApiExecutor.getInstance().execute("live", "live.index", "4.0", request,
                    new ApiCallbacks.Callback2<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject r) {
                            try {
                                loadingBar.setVisibility(View.GONE);
                                liveBean = JSON.parseObject(r.toJSONString(), MTAllBean.class);

                                // A null bean or null live info gives the error view without any
                                // listener call.
                                if (liveBean == null || liveBean.getLiveInfo() == null) {
                                    showError();
                                    return;
                                }
                                startTime = liveBean.getLiveInfo().getStartTime();
                                endTime = liveBean.getLiveInfo().getEndTime();

                                // Status 100 plays, 150 waits, 200 pauses and 300 ends. Any other
                                // code shows the unknown view and reports onPlayFailed.
                                if (liveBean.getLiveInfo().getLiveNewStatus() == 100) {            //进行中
                                    // A sugUsePlayUrlType of 0 or below selects getPlayurl; a
                                    // positive value selects the FLV URL.
                                    if (liveBean.getLiveInfo().getSugUsePlayUrlType() <= 0) {
                                        playUrl = liveBean.getLiveInfo().getPlayurl();
                                    } else {
                                        playUrl = liveBean.getLiveInfo().getFlvPlayurl();
                                    }
                                    startPlayback();
                                } else if (liveBean.getLiveInfo().getLiveNewStatus() == 150) {  //未开始
                                    showWaiting();
                                    if (stateListener != null) {
                                        stateListener.onWaiting(liveBean);
                                    }
                                } else if (liveBean.getLiveInfo().getLiveNewStatus() == 200) {  //暂停中
                                    showPaused();
                                    if (stateListener != null) {
                                        stateListener.onPaused(liveBean);
                                    }
                                } else if (liveBean.getLiveInfo().getLiveNewStatus() == 300) {  //已结束
                                    showEnded();
                                    if (stateListener != null) {
                                        stateListener.onEnded(liveBean);
                                    }
                                    refreshButton.setVisibility(View.GONE);
                                    statusText.setVisibility(View.VISIBLE);
                                } else {
                                    showUnknown();
                                    if (stateListener != null) {
                                        stateListener.onPlayFailed(liveBean);
                                    }
                                }
                            } catch (Throwable e) {
                                // Any exception while parsing or routing gives the error view. The
                                // liveBean passed to onPlayFailed may be null or left over from an
                                // earlier fetch.
                                e.printStackTrace();
                                showError();
                                if (stateListener != null) {
                                    stateListener.onPlayFailed(liveBean);
                                }
                            }
                        }

                        @Override
                        public void onFail(ApiError e) {
                            // The message falls back from the detail, to the error message, to the
                            // default network-error string. The listener is not called on this
                            // path.
                            String message = e.getDetail();
                            if (TextUtils.isEmpty(message)) {
                                message = e.getMessage();
                            }
                            if (TextUtils.isEmpty(message)) {
                                message = context.getResources().getString(R.string.ac_def_network_error_desc);
                            }
                            ToastUtil.show(context, message);
                            loadingBar.setVisibility(View.GONE);
                            showError();
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Error, paused and unknown share this layout: the player is stopped, the video hidden and
     * refresh offered.
     */
    private void showError() {
        stopPlayer();
        videoView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
    }

    /**
     * Same layout as the error view, but the player is not stopped.
     */
    private void showWaiting() {
        videoView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
    }

    private void showPaused() {
        stopPlayer();
        videoView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
    }

    /**
     * The only state that hides the refresh button and shows the status text with fixed wording.
     */
    private void showEnded() {
        stopPlayer();
        videoView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("已结束");
    }

    private void showUnknown() {
        stopPlayer();
        videoView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
    }

    /**
     * Receives the bean from the latest fetch. Calls come from the fetch result in loadLiveInfo or
     * from startPlayback, never from player events.
     */
    public interface LiveStateListener {
        void onStarted(MTAllBean liveBean);

        void onWaiting(MTAllBean liveBean);

        void onPaused(MTAllBean liveBean);

        void onEnded(MTAllBean liveBean);

        void onPlayFailed(MTAllBean liveBean);
    }
}
