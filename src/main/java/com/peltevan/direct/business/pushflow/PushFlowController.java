/*
 * Declares the push-stream controls a capture pipeline offers: start and stop, pause and resume,
 * pushing to an RTMP URL, camera switching, flash, mirror and zoom, SEI message sending, and a
 * listener for push events.
 */
package com.peltevan.direct.business.pushflow;

import com.tencent.xmagic.XMagicImpl;

/**
 * 推流控制能力接口。
 */
public interface PushFlowController {

    void start();

    void stop();

    void switchCamera();

    void pauseVideoAndAudio();

    void resumePush();

    void setFlashLight(boolean enable);

    void setMirror(boolean enabled);

    void setZoom(float level);

    boolean sendSeiMessage(String msg);

    boolean startPush(String rtmpUrl);

    void bindBeautyEngine(MTPushFlowActivity activity, XMagicImpl xMagic);

    void pausePush();

    boolean isRunning();

    void setEventListener(PushFlowPresenter.PushListener listener);
}
