/* Stand-in for the live push SDK's definitions (not served): the enums and frame/encoder holders the pusher's callers use. */
package com.tencent.live2;

/**
 * Holds only a few of the SDK's enum values and frame fields; V2TXLiveMode, for one, lacks the
 * SDK's RTC mode.
 */
public class V2TXLiveDef {
    public enum V2TXLiveMode { TXLiveMode_RTMP }

    public enum V2TXLivePixelFormat { V2TXLivePixelFormatTexture2D }

    public enum V2TXLiveBufferType { V2TXLiveBufferTypeTexture }

    public enum V2TXLiveMirrorType { V2TXLiveMirrorTypeEnable, V2TXLiveMirrorTypeDisable }

    public enum V2TXLivePushStatus {
        V2TXLivePushStatusDisconnected, V2TXLivePushStatusConnectSuccess, V2TXLivePushStatusReconnecting
    }

    public enum V2TXLiveVideoResolution {
        V2TXLiveVideoResolution640x360, V2TXLiveVideoResolution640x480, V2TXLiveVideoResolution960x540,
        V2TXLiveVideoResolution1280x720, V2TXLiveVideoResolution1920x1080
    }

    public static class V2TXLiveTexture {
        public int textureId;
    }

    public static class V2TXLiveVideoFrame {
        public int width;
        public int height;
        public V2TXLiveTexture texture = new V2TXLiveTexture();
    }

    public static class V2TXLiveVideoEncoderParam {
        public V2TXLiveVideoResolution videoResolution;
        public int videoFps;
        public int videoBitrate;
        public int minVideoBitrate;

        public V2TXLiveVideoEncoderParam(V2TXLiveVideoResolution resolution) {
            videoResolution = resolution;
        }

        @Override
        public String toString() {
            return "resolution=" + videoResolution + " fps=" + videoFps + " bitrate=" + minVideoBitrate + "-" + videoBitrate;
        }
    }
}
