/*
 * Implements PushFlowHelper on top of the Tencent TXLivePusher so a live activity can preview its
 * camera and push a stream to a URL. initPush must run first: it builds the shared mLivePushConfig
 * and mLivePusher and installs a do-nothing listener, and most other methods dereference
 * mLivePusher without checking it. startPreview binds the pusher to a view in the activity and
 * applies the camera and mirror preferences from ConsoleStatusHelper. startPushFlow checks the
 * network and the URL, starts the pusher and reports rejection through statistics and toasts; a
 * license rejection leads to file cleanup and a restart dialog. On success it sets the video
 * quality from remote config and swaps in a listener that forwards SDK events to the
 * MTIPushFlowlistener.
 */
package com.peltevan.direct.business.pushflow.tencent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppSettings;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.MTPushFlowActivity;
import com.peltevan.direct.business.pushflow.PushFlowHelper;
import com.peltevan.direct.business.pushflow.console.ConsoleStatusHelper;
import com.peltevan.direct.library.statistics.StatisticsTracker;
import com.peltevan.direct.library.config.ConfigReader;
import com.peltevan.direct.library.librarybase.util.TimeUtil;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.NetworkUtil;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MTTXPushFlowHelper implements PushFlowHelper{

    private static Logger logger = LoggerFactory.getLogger("MTTXPushFlowHelper");

    private MTPushFlowActivity mAct = null;
    private TXLivePushConfig mLivePushConfig = null;
    private TXLivePusher mLivePusher = null;

    private TXCloudVideoView mPusherView = null;

    private MTIPushFlowlistener mListener = null;
    /**
     * Shared singleton; startPreview reads its back-camera and mirror preferences each time
     * preview starts.
     */
    private ConsoleStatusHelper statusHelper =ConsoleStatusHelper.getInstance();

    /**
     * 初始化推流
     */
    @Override
    public void initPush(MTPushFlowActivity act){
        mAct = act;
        mLivePushConfig = new TXLivePushConfig();
        mLivePusher = new TXLivePusher(mAct);
        // Pause flag and retry count are fixed values written into the config before it is applied
        // to the pusher.
        mLivePushConfig.setPauseFlag(3);
        mLivePushConfig.setConnectRetryCount(1);
        Bitmap bitmap = BitmapFactory.decodeResource(mAct.getResources(),
                R.mipmap.ic_mt_live_pause);
        // decodeResource can return null, so the pause image is set only when a bitmap with
        // positive width and height was decoded; otherwise none is set.
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            mLivePushConfig.setPauseImg(bitmap);
        }
        // Applies the config once; switchMirror later changes this same config object and calls
        // setConfig again to apply it.
        mLivePusher.setConfig(mLivePushConfig);

        // Installs the do-nothing listener; startPushFlow replaces it with the forwarding one only
        // after the pusher has started successfully.
        setPushListener();
    }

    /**
     * 设置推流状态的监听回调
     */
    @Override
    public void setListener(MTIPushFlowlistener listener){
        // May stay null; every callback path checks mListener before using it.
        mListener = listener;
    }


    /**
     * 开始预览
     */
    @Override
    public void startPreview() {
        // The view is looked up in the activity on every call, so the activity layout must contain
        // pusher_tx_cloud_view and initPush must already have set mAct.
        mPusherView = (TXCloudVideoView) mAct.findViewById(R.id.pusher_tx_cloud_view);
        mLivePusher.startCameraPreview(mPusherView);
        // When the stored preference is the back camera, the camera is toggled through
        // switchCamera, which also resets zoom. Otherwise zoom is reset directly, so either way
        // preview starts at zoom 1.
        if(statusHelper.isBackCamera()){
            switchCamera();
        }else{
            setZoom(0);
        }
        switchMirror(statusHelper.isMirror());
    }

    @Override
    public TXBeautyManager getBeautyManager(){
        // Returns null if initPush has not run yet.
        return mLivePusher != null ? mLivePusher.getBeautyManager() : null;
    }

    /**
     * 开始推流
     */
    @Override
    public boolean startPushFlow(String pushURL){
        Map<String,Object> event = new HashMap<>();
        // Fails before touching the pusher when there is no network or the URL is null or blank.
        // The logged URL gets a "--" suffix, so a null URL is recorded as "null--".
        if(!NetworkUtil.isNetworkAvailable(mAct) || pushURL == null || TextUtils.isEmpty(pushURL.trim())){
            event.put("PushUrl",pushURL + "--");
            StatisticsTracker.track("stream",9999,"rtmpURLIsNull",event);
            ToastUtil.show(WDLiveApp.WDLiveAppContext,"网络异常，请退出直播间，重新进入");
            return false;
        }
        // The trimmed URL is what gets pushed and logged; a result of 0 means started, and any
        // other value is treated as a failure below.
        int ret = mLivePusher.startPusher(pushURL.trim());
        // A result of -5 is handled as a license rejection: it is logged with the live key and
        // license URL, and dealWithReject removes the stored license files and asks the user to
        // restart.
        if ( ret == -5) {
            event.put("PushUrl",pushURL.trim());
            event.put("liveKey",AppSettings.liveKey);
            event.put("liveLicense",AppSettings.liveLicenseUrl);
            StatisticsTracker.track("stream",9999,"startRTMPPushReject",event);

            //腾讯证书过期，需要将licence 删除，并重启app
            dealWithReject();
            return false;
        }
        // Any other non-zero result is logged with its code, and the user is told to leave and
        // re-enter the room.
        if (ret != 0) {
            event.put("PushUrl",pushURL.trim());
            event.put("liveKey",AppSettings.liveKey);
            event.put("liveLicense",AppSettings.liveLicenseUrl);
            event.put("ret",ret);
            StatisticsTracker.track("stream",9999,"startRTMPOtherReject",event);
            ToastUtil.show(WDLiveApp.WDLiveAppContext,"直播异常，请退出直播间，重新进入");
            return false;
        }

        event.put("PushUrl",pushURL.trim());
        StatisticsTracker.track("stream", 9999, "startRTMPPushSuccess",event);
        // pushStart fires as soon as startPusher returns 0; pushSuccess comes later, from SDK
        // event 1002 in the listener below.
        if (mListener != null) {
            mListener.pushStart();
        }
        //根据config判断用什么质量清晰度
        String videoQuality = ConfigReader.getConfig(WDLiveApp.WDLiveAppContext, "-1", "url",
                "h5", "stream", "videoQuality");
        // Maps the config string to an SDK quality value, with a default of "-1": "1" gives 1, "2"
        // gives 2, "4" gives 7, and anything else, including the default, keeps 3. For example, a
        // config of "4" calls setVideoQuality(7, true, false).
        int quality = 3;
        if (videoQuality.equals("1")) {
            quality = 1;
        } else if (videoQuality.equals("2")) {
            quality = 2;
        } else if (videoQuality.equals("4")) {
            quality = 7;
        }
        mLivePusher.setVideoQuality(quality, true , false);
        // Replaces the do-nothing listener from initPush, so SDK events raised before a successful
        // start are never forwarded.
        mLivePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle bundle) {
                logger.debug("onPushEvent: "+event+" "+bundle.toString());
                // With no listener set, events are only logged.
                if(mListener == null) return;
                String description = bundle.getString("EVT_MSG");
                // Every event is first forwarded by sign: negative codes go to pushErrorMsg and
                // the rest to pushWarningMsg. The switch below adds a second callback for two
                // codes, so -1307 produces pushErrorMsg and then pushDisconnect.
                if(event < 0){
                    mListener.pushErrorMsg(event,description);
                } else {
                    mListener.pushWarningMsg(event,description);
                }


                switch (event) {
                    //推流断开
                    case -1307:
                        mListener.pushDisconnect();
                        break;
                    //推流成功
                    case 1002:
                        mListener.pushSuccess();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                logger.debug("onNetStatus: " + bundle.toString());
                int cache = bundle.getInt("VIDEO_CACHE");
                int aCache = bundle.getInt("AUDIO_CACHE");
                int bitrate = bundle.getInt("VIDEO_BITRATE");
                int speed = bundle.getInt("NET_SPEED");
                if (mListener != null) {
                    // Missing bundle keys read as 0. When video bitrate and network speed are both
                    // 0 the listener gets (-1, -1) instead of the buffer counts; for example,
                    // bitrate 0 and speed 0 reports (-1, -1), while bitrate 800 reports the real
                    // video and audio cache counts.
                    if(bitrate == 0 && speed == 0)
                        mListener.pushCacheStatus(-1,-1);
                    else
                        mListener.pushCacheStatus(cache,aCache);
                }
            }
        });
        return true;
    }


    /**
     * 停止推流
     */
    @Override
    public void stopPushFlow(){
            // Leaves the forwarding listener in place, so a later startPushFlow installs a fresh
            // one.
            mLivePusher.stopPusher();
    }


    /**
     * 切换前后置摄像头
     */
    @Override
    public void switchCamera(){
        mLivePusher.switchCamera();
        // Zoom is reset after every camera switch, so the new camera starts at zoom 1.
        setZoom(0);
    }

    /**
     * 开启 关闭闪光灯
     */
    @Override
    public void switchShot(boolean isOpen) {
        mLivePusher.turnOnFlashLight(isOpen);
    }

    /**
     * 设置 开启 关闭镜像
     */
    @Override
    public void switchMirror(final boolean isMirror) {
        // Both branches set the pusher mirror and a local mirror type (1 when mirrored, 2 when
        // not), then re-apply the shared config. Unlike most methods here, this one does nothing
        // when the pusher or config is missing.
        if(isMirror){
            if(mLivePusher != null){
                mLivePusher.setMirror(true);

                if(mLivePushConfig != null)
                {
                    mLivePushConfig.setLocalVideoMirrorType(1);
                    mLivePusher.setConfig(mLivePushConfig);
                }
            }
        }
        else{
            if(mLivePusher != null){
                mLivePusher.setMirror(false);

                if(mLivePushConfig != null)
                {
                    mLivePushConfig.setLocalVideoMirrorType(2);
                    mLivePusher.setConfig(mLivePushConfig);
                }
            }
        }

    }

    //按比例，对zoom 数量换算
    @Override
    public void setZoom(int zoomValue) {
        // Treats zoomValue as a percentage of the camera's maximum zoom. Values of 0 or below give
        // 1, values from 1 to 99 give max * value / 100 with integer division, and 100 or more
        // give max. For example, max 5 with value 50 gives 2.
        int max = mLivePusher.getMaxZoom();
        int zoom = max;
        if(zoomValue <= 0){
            zoom = 1;
        }else if(zoomValue < 100){
            zoom = zoom * zoomValue / 100;
        }
        mLivePusher.setZoom(zoom);
    }

    /**
     * 暂停直播
     */
    @Override
    public void pausePusher(){
        mLivePusher.pausePusher();
    }

    /**
     * 恢复直播
     */
    @Override
    public void resumePusher(){
        mLivePusher.resumePusher();
    }


    /**
     * 是否在推流
     */
    public boolean isPushing(){
        return mLivePusher.isPushing();
    }
    /**
     * 发送SEI消息
     */
    @Override
    public boolean sendSEIMsg(String msg) {
        // Sends nothing and returns false for an empty message or while not pushing. The message
        // is sent as UTF-8 bytes, and any exception during encoding or sending is printed and also
        // yields false.
        if (TextUtils.isEmpty(msg) || !isPushing())
            return false;

        try {
            return mLivePusher.sendMessageEx(msg.getBytes("UTF-8"));
        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置空的推流监听，推流开始后再换成实际的回调
     */
    private void setPushListener(){
        // Both callbacks ignore their input, so before startPushFlow succeeds the SDK's events and
        // network status are dropped.
        mLivePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle bundle) {
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }
        });
    }

    /**
     * 设置滤镜
     */
    public void setFilter(Bitmap filterBmp , int strength) {
        // Only the bitmap reaches the pusher; the strength argument is not passed on. Nothing
        // happens before initPush.
        if (mLivePusher != null) {
            mLivePusher.setFilter(filterBmp);
        }
    }

    /**
     * Deletes the license file and its .tmp companion under the app's files directory, printing
     * and ignoring any error, then shows a restart prompt. "Not now" only logs and dismisses the
     * dialog. "Restart" logs and calls TimeUtil.restartApp before dismissing.
     */
    private void dealWithReject(){
        try {
            //获取腾讯licence的位置
            File filesDir = mAct.getFilesDir();
            //删除licence 下面的两个文件
            File oldFile = new File(filesDir + File.separator +
                    "liteav/licence/TXLiveSDK.licence");
            File oldFile1 = new File(filesDir + File.separator +
                    "liteav/licence/TXLiveSDK.licence.tmp");
            if(oldFile.exists()){
                oldFile.delete();
            }
            if(oldFile1.exists()){
                oldFile1.delete();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        //弹框让用户重启app 或者 不重启app
        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(mAct)
                .setTitle("License过期")
                .setMessage("重新配置License需要重启App，现在要重启吗？")
                .setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        StatisticsTracker.track("stream",9999,"peltevanDontRestartApp",new HashMap<>());
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        StatisticsTracker.track("stream", 9999, "peltevanRestartApp", new HashMap<>());
                        TimeUtil.restartApp();

                        dialogInterface.dismiss();
                    }
                }).create();
        // The dialog cannot be closed with back or an outside touch, so the user must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Callbacks raised by this class: pushStart once per successful startPushFlow, and the rest
     * from the SDK listener installed there. pushErrorMsg and pushWarningMsg receive every event
     * code, and pushCacheStatus receives (-1, -1) when both bitrate and speed are zero.
     */
    public interface MTIPushFlowlistener{
        //推流失败
        void pushFail();

        //推流断开
        void pushDisconnect();

        //推流错误信息
        void pushErrorMsg(int code,String description);

        //推流警告信息
        void pushWarningMsg(int code,String description);

        //推流开始
        void pushStart();

        //推流成功
        void pushSuccess();

        //推流缓存进行状态 pushStart 后开始调用
        //videoCache 视频缓冲区缓存包数目
        //audioCache 音频缓冲区缓存包数目
        void pushCacheStatus(int videoCache,int audioCache);
    }
}
