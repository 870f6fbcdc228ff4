/*
 * Converts a five-number video setup into the encoder parameter of the live library, or falls back
 * to values saved on the device. transToV2Tx first checks that all five numbers are positive. It
 * then looks up a VideoResolution whose show name matches height then width, copies fps and both
 * bitrates onto the parameter, and returns null when either step fails.
 * createDefaultLiveConfigFromSP ignores any instance state and builds the parameter from the saved
 * resolution, fps and bitrate. Both paths print the result to standard output.
 */
package com.peltevan.direct.business.pushflow.module;

import com.peltevan.direct.business.pushflow.VideoBitrate;
import com.peltevan.direct.business.pushflow.VideoFps;
import com.peltevan.direct.business.pushflow.VideoResolution;
import androidx.annotation.NonNull;

import com.tencent.live2.V2TXLiveDef;

import java.io.Serializable;

public class MTLiveConfigBean implements Serializable {

    private int bitRateMax;
    private int bitRateMin;
    /**
     * Paired with resolutionHeight; it becomes the second half of the lookup key in transToV2Tx.
     */
    private int resolutionWeight;
    private int resolutionHeight;
    private int fps;


    public V2TXLiveDef.V2TXLiveVideoEncoderParam transToV2Tx() {
        // Any zero or negative field makes the result null, so a bean left at defaults never
        // produces a parameter.
        if (checkData()) {
            //根据宽高获取对应的分辨率设置
            VideoResolution selectResolution = null;
            // The height comes first, e.g. height 1280 and weight 720 give "1280x720". That text
            // must equal a show name exactly, or the lookup finds nothing.
            String showTag = resolutionHeight + "x" + resolutionWeight;
            for (VideoResolution resolution : VideoResolution.values()) {
                if (resolution.getShowName().equals(showTag)) {
                    selectResolution = resolution;
                    // The first matching constant in declaration order wins.
                    break;
                }
            }
            // A size with no matching constant yields null rather than a nearby resolution.
            if (selectResolution == null) {
                return null;
            }
            V2TXLiveDef.V2TXLiveVideoEncoderParam videoEncoderParam =
                    new V2TXLiveDef.V2TXLiveVideoEncoderParam(selectResolution.getTcValue());
            //帧率设置
            videoEncoderParam.videoFps = fps;
            //设置最大带宽
            videoEncoderParam.videoBitrate = bitRateMax;
            // Both bitrates are copied as given; nothing checks that the minimum is at most the
            // maximum.
            videoEncoderParam.minVideoBitrate = bitRateMin;
            System.out.println("@@@### load video config from thor = " + videoEncoderParam);
            return videoEncoderParam;
        } else {
            return null;
        }
    }


    /**
     * Built only from saved choices, never null. The maximum bitrate is the saved value plus 600
     * and the minimum is the saved value, e.g. 1200 gives 1800 and 1200.
     */
    @NonNull
    public static V2TXLiveDef.V2TXLiveVideoEncoderParam createDefaultLiveConfigFromSP() {
        VideoResolution selectResolution = VideoResolution.Companion.loadSavedResolution();
        V2TXLiveDef.V2TXLiveVideoEncoderParam videoEncoderParam =
                new V2TXLiveDef.V2TXLiveVideoEncoderParam(selectResolution.getTcValue());
        //帧率设置
        videoEncoderParam.videoFps = VideoFps.Companion.loadSavedFps().getTcValue();
        //设置最大带宽, 最小带宽，相差600
        videoEncoderParam.videoBitrate = VideoBitrate.Companion.loadSavedBitrate().getTcValue() + 600;
        // The saved bitrate is loaded a second time here instead of reusing the first load.
        videoEncoderParam.minVideoBitrate = VideoBitrate.Companion.loadSavedBitrate().getTcValue();
        System.out.println("@@@### load video config from sp = " + videoEncoderParam);
        return videoEncoderParam;
    }


    private boolean checkData() {
        // All five values must be strictly positive; upper limits are not checked.
        return bitRateMax > 0 && bitRateMin > 0
                && resolutionWeight > 0 && resolutionHeight > 0 && fps > 0;
    }

    public int getBitRateMax() {
        return bitRateMax;
    }

    public void setBitRateMax(int bitRateMax) {
        this.bitRateMax = bitRateMax;
    }

    public int getBitRateMin() {
        return bitRateMin;
    }

    public void setBitRateMin(int bitRateMin) {
        this.bitRateMin = bitRateMin;
    }

    public int getResolutionWeight() {
        return resolutionWeight;
    }

    public void setResolutionWeight(int resolutionWeight) {
        this.resolutionWeight = resolutionWeight;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public void setResolutionHeight(int resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    @Override
    public String toString() {
        return "MTLiveConfigBean{" +
                "bitRateMax=" + bitRateMax +
                ", bitRateMin=" + bitRateMin +
                ", resolutionWeight=" + resolutionWeight +
                ", resolutionHeight=" + resolutionHeight +
                ", fps=" + fps +
                '}';
    }
}
