/*
 * Download observer that adds nothing of its own; update just hands each notification to the
 * DownloadObserver dispatch.
 */
package com.jalnelix.wdupdate.lib.download.observer;

import java.util.Observable;

/**
 * 默认监听
 */

public class DefaultObserver extends DownloadObserver {

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

    }

}
