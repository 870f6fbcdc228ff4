/*
 * Forwards image-loading events to the HunterListener that the ImageHunter configuration holds at
 * that moment. The single shared instance keeps no listener of its own; getDelegate reads the
 * configuration on every event. A listener set or replaced later is therefore picked up, and while
 * it is null each event is dropped without error.
 */
package com.qualator.lib.imagehunter.glidehunter;

import android.view.View;

import com.qualator.lib.imagehunter.HunterListener;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.Origin;

public class HunterLogProxy implements HunterListener {
    private static HunterLogProxy instance = new HunterLogProxy();

    public static HunterLogProxy getInstance() {
        return instance;
    }

    private HunterListener getDelegate() {
        return ImageHunter.configuration().getListener();
    }

    @Override
    public void onSuccess(String source, String target) {
        // Reading the delegate once into a local makes the null check and the call use the same
        // listener.
        HunterListener listener = getDelegate();
        if (listener != null) {
            listener.onSuccess(source, target);
        }
    }

    @Override
    public void onException(String source, Exception e) {
        HunterListener listener = getDelegate();
        if (listener != null) {
            listener.onException(source, e);
        }
    }

    @Override
    public void onResourceReady(String source, Object target, Origin origin, View view) {
        HunterListener listener = getDelegate();
        if (listener != null) {
            listener.onResourceReady(source, target, origin, view);
        }
    }

    @Override
    public void onFailure(String source, String target) {
        HunterListener listener = getDelegate();
        if (listener != null) {
            listener.onFailure(source, target);
        }
    }

    @Override
    public void onError(String source, int errorCode, String errorMsg) {
        HunterListener listener = getDelegate();
        if (listener != null) {
            listener.onError(source, errorCode, errorMsg);
        }
    }

    @Override
    public void onStart(String source) {
        HunterListener listener = getDelegate();
        if (listener != null) {
            listener.onStart(source);
        }
    }
}
