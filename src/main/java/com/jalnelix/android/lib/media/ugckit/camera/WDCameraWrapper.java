/*
 * Serializable recording settings: aspect ratio, speed, camera facing, torch and a private
 * BeautyParams copy. The setters merge chosen fields from an incoming BeautyParams into that copy,
 * picking the fields by a numeric type or by whether a material is set.
 */
package com.jalnelix.android.lib.media.ugckit.camera;

import com.jalnelix.android.lib.media.ugckit.view.filter.BeautyParams;

import java.io.Serializable;
import java.util.HashMap;

public class WDCameraWrapper {
    
    public static final class RecordConfig implements Serializable {
        public int aspectRatio = 0;
        // 速度
        public float recordSpeed = 1.0f;

        /**
         * Types 1, 2 and 10 copy the three levels, 5 copies filter mix level, bitmap and material,
         * 6 copies only the mix level, and any other type changes nothing.
         */
        public void setBeautyParamsChange(BeautyParams params, int type) {
            switch (type) {
                case 1:
                    // With type 1, a style of -1 zeroes all three levels whatever values the
                    // incoming params carry; any other style copies them as in type 2.
                    if (params.mBeautyStyle == -1) {
                        this.beautyParams.mBeautyLevel = 0;
                        this.beautyParams.mWhiteLevel = 0;
                        this.beautyParams.mRuddyLevel = 0;
                    } else {
                        this.beautyParams.mBeautyLevel = params.mBeautyLevel;
                        this.beautyParams.mWhiteLevel = params.mWhiteLevel;
                        this.beautyParams.mRuddyLevel = params.mRuddyLevel;
                    }
                    break;
                case 2:
                    this.beautyParams.mBeautyLevel = params.mBeautyLevel;
                    this.beautyParams.mWhiteLevel = params.mWhiteLevel;
                    this.beautyParams.mRuddyLevel = params.mRuddyLevel;
                    break;
                case 5:
                    this.beautyParams.mFilterMixLevel = params.mFilterMixLevel;
                    this.beautyParams.mFilterBmp = params.mFilterBmp;
                    this.beautyParams.filterMaterial = params.filterMaterial;
                    break;
                case 6:
                    this.beautyParams.mFilterMixLevel = params.mFilterMixLevel;
                    break;
                // Case 10 has no break, but it is the last case, so nothing falls through.
                case 10:
                    this.beautyParams.mBeautyLevel = params.mBeautyLevel;
                    this.beautyParams.mWhiteLevel = params.mWhiteLevel;
                    this.beautyParams.mRuddyLevel = params.mRuddyLevel;
            }
        }

        // 是否使用前置
        public boolean front = false;
        // 是否开户闪光灯
        public boolean torchEnable = false;
        private BeautyParams beautyParams = new BeautyParams();

        /**
         * A non-null material replaces the filter material and leaves the mix level alone; a null
         * material copies only the mix level, so material and level are never both updated by one
         * call.
         */
        public void setFilterChange(BeautyParams beautyParams) {
            if (beautyParams.filterMaterial != null) {
                this.beautyParams.filterMaterial = beautyParams.filterMaterial;
            } else {
                this.beautyParams.mFilterMixLevel = beautyParams.mFilterMixLevel;
            }

        }

        /**
         * A new effect material starts an empty values map, dropping the per-key levels stored for
         * the previous material.
         */
        public void setEffectChange(BeautyParams beautyParams) {
            if (beautyParams.effectMaterial != null) {
                this.beautyParams.effectMaterial = beautyParams.effectMaterial;
                this.beautyParams.values = new HashMap();
            } else {
                // Here extraLevel must be non-null, since its first and second are read below.
                this.beautyParams.extraLevel = beautyParams.extraLevel;
                if (this.beautyParams.values == null) {
                    this.beautyParams.values = new HashMap();
                }

                // The map is keyed by extraLevel.first, so a repeated key overwrites its earlier
                // level.
                this.beautyParams.values.put(beautyParams.extraLevel.first, beautyParams.extraLevel.second);
            }

        }
    }

}
