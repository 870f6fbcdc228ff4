package com.jalnelix.android.lib.media.ugckit.view.filter;

/**
 * Receives what a beauty or filter panel chose, with the type code of BeautyParams.
 */
public interface BeautyParamsCallback {
    void onBeautyParamsChanged(BeautyParams params, int type);
}
