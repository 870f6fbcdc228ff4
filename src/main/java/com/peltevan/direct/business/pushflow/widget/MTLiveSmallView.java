/*
 * Plays one live room's stream in a small rounded video panel and switches between video, a
 * refresh button and a status text according to room state. setLive stores the room ID and
 * listener, stops any current playback and calls loadLiveInfo. loadLiveInfo requests live.index
 * and routes by liveNewStatus: status 100 picks a play URL and calls startPlayer, and the other
 * known statuses show a state view and notify the listener. Player error events and the refresh
 * button both lead back to loadLiveInfo, so liveInfo, playUrl and startTime are overwritten on
 * each round and read by startPlayer.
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
import com.peltevan.direct.library.librarybase.util.TimeUtil;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallback;
import com.peltevan.direct.library.network.ApiClient;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.statistics.StatisticsTracker;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

public class MTLiveSmallView extends RelativeLayout {
    private static final String TAG = MTLiveSmallView.class.getSimpleName();
    private TXCloudVideoView videoView;
    private TextView refreshButton;
    private TextView statusText;
    private ContentLoadingProgressBar loadingBar;
    private Context context;
    private String liveId;
    private MTAllBean liveInfo;
    private TXLivePlayer player;
    private TXLivePlayConfig playConfig;
    private String playUrl;
    /**
     * Copied from the last live.index response; startPlayer will not play while the current time
     * is before startTime.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * May be null; every callback site checks it first.
     */
    private LiveStateListener stateListener;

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
                HashMap params = new HashMap<>();
                // Tracks event 2101 "refresh" with an empty map, then reruns setLive with the
                // current ID and listener to reload the room.
                StatisticsTracker.trackEvent(null, 2101, "refresh",
                        params);
                setLive(liveId, stateListener);
            }
        });
        statusText = findViewById(R.id.video_status_tv);
        loadingBar = findViewById(R.id.content_loading_progress_bar);

        videoView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // 设置圆角,半径单位是像素
                int radius = 16;
                // getOutline reads the current width and height each time, so the 16 px rounded
                // corners follow resizes; setClipToOutline below makes the video clip to this
                // shape.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        videoView.setClipToOutline(true);

    }

    /**
     * @param liveId  直播间ID
     * @param listener 状态监听
     */
    public void setLive(String liveId, LiveStateListener listener) {
        this.liveId = liveId;
        this.stateListener = listener;
        // An empty ID still replaces the stored ID and listener, but nothing is loaded and any
        // current playback keeps running.
        if (TextUtils.isEmpty(liveId))
            return;
        pausePlayback(); // 停止前一个视频
        loadLiveInfo();
    }

    public void pausePlayback() {
        // Stops only a player that exists and reports that it is playing; otherwise this does
        // nothing.
        if (player != null && player.isPlaying()) {
            player.stopPlay(true);
        }
    }

    private void startPlayer() {
        // With status 200 the listener gets onLiveStopped here, but playback still goes ahead
        // below.
        if (liveInfo != null && liveInfo.getLiveInfo() != null && liveInfo.getLiveInfo().getLiveNewStatus() == 200 && stateListener != null) {
            stateListener.onLiveStopped(liveInfo);
        }
        // Render mode is 1 when screenStatus is 1 and 0 otherwise, the same mapping setRenderMode
        // applies.
        int renderModelStreen = liveInfo != null && liveInfo.getLiveInfo() != null && liveInfo.getLiveInfo().getScreenStatus() == 1 ? 1 : 0;
        if (TimeUtil.getCurrentTime() < startTime) {
            // 没有到开始时间
            showNotStarted();
            if (stateListener != null) stateListener.onLiveNotStarted(liveInfo);
            return;
        }
        // The player is created once and reused; each call replaces its config and play listener.
        if (player == null) {
            player = new TXLivePlayer(context);
        }
        player.setRenderRotation(0);
        player.setRenderMode(renderModelStreen);
        this.playConfig = new TXLivePlayConfig();
        playConfig.setAutoAdjustCacheTime(true); // 自动调整缓存时间
        // Bounds for the automatic cache adjustment: at least 1, at most 4.
        playConfig.setMaxAutoAdjustCacheTime(4);
        playConfig.setMinAutoAdjustCacheTime(1);
        player.setConfig(playConfig);
        player.setPlayerView(videoView);
        player.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                // Event 2006 shows the ended state without reloading. -2301 and any other negative
                // event stop playback and request room info again, which starts play again if the
                // room is still at status 100.
                if (event == 2006) { // 播放结束
                    showEnded();
                } else if (event == -2301) { // 网络断开
                    showPlayError();
                    loadLiveInfo();
                } else if (event < 0) {
                    showUnknownState();
                    loadLiveInfo();
                    // 播放异常
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        // The config is changed after the first setConfig, so setConfig is called again below to
        // apply the message and reconnect settings: retry every 2, up to 5 times.
        playConfig.setEnableMessage(true);
        playConfig.setConnectRetryInterval(2);
        playConfig.setConnectRetryCount(5); //播放重连次数
        player.setConfig(playConfig);

        // FLV live is the default, and a URL containing ".m3u8" is played as HLS VOD instead;
        // playUrl must already be set, which loadLiveInfo does.
        int playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        if (playUrl.contains(".m3u8")) {
            playType = TXLivePlayer.PLAY_TYPE_VOD_HLS;
        }
        int code = player.startPlay(playUrl, playType);
        // A negative return from startPlay is treated as failure.
        if (code < 0) {
            showPlayError();
            if (stateListener != null)
                stateListener.onPlayFailed(liveInfo);
        } else {
            refreshButton.setVisibility(GONE);
            videoView.setVisibility(VISIBLE);
            if (stateListener != null)
                stateListener.onPlayStarted(liveInfo);
        }
    }

    public void setRenderMode(int renderMode) {
        int model = 1;
        // Any value other than 1 maps to 0. With no player yet the call has no effect, and the
        // mode is taken from screenStatus when play starts.
        if (renderMode != 1) {
            model = 0;
        }
        if(player != null)
            player.setRenderMode(model);
    }

    public void loadLiveInfo() {
        try {
            // Hides refresh and shows the loading bar until a response arrives; both response
            // paths hide the bar again.
            refreshButton.setVisibility(GONE);
            loadingBar.setVisibility(VISIBLE);
            MTInfoRequest infoRequest = new MTInfoRequest();
            // parseLong throws on a non-numeric or null liveId, and the outer catch then ends the
            // call without a request.
            infoRequest.setId(Long.parseLong(liveId));
            ApiClient.getInstance().request("live", "live.index", "4.0",
                    infoRequest, new ApiCallback.ApiResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                loadingBar.setVisibility(GONE);
                                liveInfo = JSON.parseObject(object.toJSONString(), MTAllBean.class);
                                if (liveInfo == null || liveInfo.getLiveInfo() == null) {
                                    showPlayError(); // 视频错误
                                    if (stateListener != null) stateListener.onPlayFailed(liveInfo);
                                    return;
                                }
                                startTime = liveInfo.getLiveInfo().getStartTime();
                                endTime = liveInfo.getLiveInfo().getEndTime();
                                // Status 100 builds playUrl and plays; 150, 200 and 300 show a
                                // state view and notify the listener; any other value shows the
                                // unknown state and reports onPlayFailed.
                                if (liveInfo.getLiveInfo().getLiveNewStatus() == 100) { // 正在直播
                                    // A sugUsePlayUrlType of 0 or below picks playurl, and a
                                    // positive value picks flvPlayurl.
                                    if (liveInfo.getLiveInfo().getSugUsePlayUrlType() <= 0) {
                                        playUrl = liveInfo.getLiveInfo().getPlayurl();
                                    } else {
                                        playUrl = liveInfo.getLiveInfo().getFlvPlayurl();
                                    }
                                    startPlayer();
                                } else if (liveInfo.getLiveInfo().getLiveNewStatus() == 150) { // 未开播
                                    showNotStarted();
                                    if (stateListener != null) stateListener.onLiveNotStarted(liveInfo);
                                } else if (liveInfo.getLiveInfo().getLiveNewStatus() == 200) {
                                    showStopped();
                                    if (stateListener != null) stateListener.onLiveStopped(liveInfo);
                                } else if (liveInfo.getLiveInfo().getLiveNewStatus() == 300) { // 已结束
                                    showEnded();
                                    if (stateListener != null) stateListener.onLiveEnded(liveInfo);
                                    refreshButton.setVisibility(GONE);
                                    statusText.setVisibility(VISIBLE);
                                } else {
                                    showUnknownState();
                                    if(stateListener != null)  stateListener.onPlayFailed(liveInfo);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                showPlayError(); // 视频错误
                                if (stateListener != null) stateListener.onPlayFailed(liveInfo);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            // The message falls back from the user message to the raw message and
                            // then to the default network error string.
                            String errorMsg = error.getUserMessage();
                            if (TextUtils.isEmpty(errorMsg))
                                errorMsg = error.getMessage();
                            errorMsg = TextUtils.isEmpty(errorMsg) ? context.getResources().getString(R.string.ac_def_network_error_desc) : errorMsg;
                            ToastUtil.show(context, errorMsg);
                            loadingBar.setVisibility(GONE);
                            showPlayError(); // 视频错误
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The error, stopped and unknown states share one layout: video hidden, refresh shown, status
     * text hidden.
     */
    private void showPlayError() {
        pausePlayback();
        videoView.setVisibility(GONE);
        refreshButton.setVisibility(VISIBLE);
        statusText.setVisibility(GONE);
    }

    /**
     * Unlike the other states, this one does not stop playback first.
     */
    private void showNotStarted() {
        videoView.setVisibility(GONE);
        refreshButton.setVisibility(VISIBLE);
        statusText.setVisibility(GONE);
    }
    private void showStopped() {
        pausePlayback();
        videoView.setVisibility(GONE);
        refreshButton.setVisibility(VISIBLE);
        statusText.setVisibility(GONE);
    }
    /**
     * The only state that hides refresh and shows text, so an ended room offers no reload from
     * this view.
     */
    private void showEnded() {
        pausePlayback();
        videoView.setVisibility(GONE);
        refreshButton.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setText("已结束");
    }
    private void showUnknownState() {
        pausePlayback();
        videoView.setVisibility(GONE);
        refreshButton.setVisibility(VISIBLE);
        statusText.setVisibility(GONE);
    }

    public interface LiveStateListener {
        // 开始播放
        void onPlayStarted(MTAllBean liveInfo);
        // 播放失败
        void onPlayFailed(MTAllBean liveInfo);
        // 已结束
        void onLiveEnded(MTAllBean liveInfo);
        // 未开播
        void onLiveNotStarted(MTAllBean liveInfo);
        // 停止直播
        void onLiveStopped(MTAllBean liveInfo);
    }
}
