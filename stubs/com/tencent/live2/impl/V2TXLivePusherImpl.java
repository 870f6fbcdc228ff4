/*
 * Stand-in for the live push SDK's RTMP pusher (a camera device and stream encoder, not served). It keeps
 * the camera, microphone and pause state, reports the capture context's start and stop to the registered
 * observer, and its licence always refuses: no licence is ever granted, so startPush answers -5 and no
 * stream starts.
 */
package com.tencent.live2.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Records state only: no camera opens, the render view is never drawn to, and
 * enableCustomVideoProcess sends no frames to onProcessVideoFrame, unlike the SDK; the observer
 * hears of the capture context only when startCamera or stopCamera flips cameraStarted.
 */
public class V2TXLivePusherImpl {
    /** What startPush answers when the licence refuses. */
    public static final int ERROR_LICENSE_REFUSED = -5;

    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private V2TXLivePusherObserver observer;
    private TXCloudVideoView renderView;
    private V2TXLiveDef.V2TXLiveVideoEncoderParam videoQuality;
    private boolean cameraStarted;
    private boolean microphoneStarted;
    /**
     * Nothing sets this true, so isPushing always answers 0, sendSeiMessage always -1 and stopPush
     * reports nothing, whereas the SDK pushes after a successful startPush.
     */
    private boolean pushing;
    private boolean videoPaused;
    private boolean audioPaused;
    private Bitmap virtualCamera;

    public V2TXLivePusherImpl(Context context, V2TXLiveDef.V2TXLiveMode mode) {
    }

    public int enableCustomVideoProcess(boolean enable, V2TXLiveDef.V2TXLivePixelFormat format, V2TXLiveDef.V2TXLiveBufferType type) {
        return 0;
    }

    public void setObserver(V2TXLivePusherObserver observer) {
        this.observer = observer;
    }

    public int setRenderView(TXCloudVideoView view) {
        renderView = view;
        return 0;
    }

    public int startCamera(boolean frontCamera) {
        deviceManager.switchCamera(frontCamera);
        if (!cameraStarted) {
            cameraStarted = true;
            if (observer != null) {
                observer.onGLContextCreated();
            }
        }
        return 0;
    }

    public int stopCamera() {
        if (cameraStarted) {
            cameraStarted = false;
            if (observer != null) {
                observer.onGLContextDestroyed();
            }
        }
        return 0;
    }

    public int startMicrophone() {
        microphoneStarted = true;
        return 0;
    }

    public int stopMicrophone() {
        microphoneStarted = false;
        return 0;
    }

    public int startPush(String url) {
        return ERROR_LICENSE_REFUSED;
    }

    public int stopPush() {
        if (pushing) {
            pushing = false;
            if (observer != null) {
                observer.onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusDisconnected, "stopped", new Bundle());
            }
        }
        return 0;
    }

    public int isPushing() {
        return pushing ? 1 : 0;
    }

    public int setVideoQuality(V2TXLiveDef.V2TXLiveVideoEncoderParam param) {
        videoQuality = param;
        return 0;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public int setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType type) {
        return 0;
    }

    public int setEncoderMirror(boolean mirror) {
        return 0;
    }

    public int pauseVideo() {
        videoPaused = true;
        return 0;
    }

    public int resumeVideo() {
        videoPaused = false;
        return 0;
    }

    public int pauseAudio() {
        audioPaused = true;
        return 0;
    }

    public int resumeAudio() {
        audioPaused = false;
        return 0;
    }

    public int startVirtualCamera(Bitmap image) {
        virtualCamera = image;
        return 0;
    }

    public int stopVirtualCamera() {
        virtualCamera = null;
        return 0;
    }

    public int sendSeiMessage(int payloadType, byte[] data) {
        return pushing ? 0 : -1;
    }

    public void release() {
        stopPush();
        stopCamera();
        stopMicrophone();
        observer = null;
    }
}
