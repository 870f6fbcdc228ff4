/*
 * Passes screen-on, screen-off and user-present broadcasts to registered listeners. register
 * attaches one receiver to the application for these three actions. Each broadcast goes to every
 * non-null listener in the order they were added, through the callback that matches its action.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.List;

public class ScreenStatusManager {

    private volatile static ScreenStatusManager instance;
    /**
     * One receiver instance is created with the manager and shared by every registration.
     */
    private ScreenStatusReceiver screenReceiver = new ScreenStatusReceiver();
    private List<ScreenStatusListener> listeners = new ArrayList<>();

    private ScreenStatusManager() {
    }

    public static ScreenStatusManager getInstance() {
        if (instance == null) {
            synchronized (ScreenStatusManager.class) {
                if (instance == null) {
                    instance = new ScreenStatusManager();
                }
            }
        }
        return instance;
    }

    public void register() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered at runtime because the screen on and off broadcasts are delivered only to
        // receivers registered this way.
        WDUT.getApplication().registerReceiver(screenReceiver, filter);
    }

    /**
     * 添加屏幕状态监听
     */
    public void addListener(ScreenStatusListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are allowed, so a listener added twice is called twice per broadcast.
        listeners.add(listener);
    }

    public final class ScreenStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Iterates the live list, not a copy as ForegroundTracker does.
            for (ScreenStatusListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                // Any other action matches no branch, so listeners receive no call for it.
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onUserPresent();
                }
            }
        }
    }


    public interface ScreenStatusListener {

        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

}
