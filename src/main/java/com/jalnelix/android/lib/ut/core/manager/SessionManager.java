/*
 * Holds the current session id, which init creates. A new id replaces it when the app returns to
 * the foreground, or the user unlocks the screen, after a gap at least the configured refresh
 * duration long. An id is a timestamp, a random number and the lifecycle state joined by
 * underscores. Each generated id goes to the registered listeners, including ids that getSessionId
 * makes when none is stored and does not keep.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.helper.ReportSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Session 管理：根据前后台切换和锁屏状态生成 session id
 */
public class SessionManager {

    private static volatile SessionManager instance;

    // 0：前台，1：后台
    private int lifecycleState = 0;
    /**
     * Set on each move to background and cleared only when it triggers a refresh; screenOffTime
     * works the same way for screen off.
     */
    private long backgroundTime = 0L;
    private long screenOffTime = 0L;

    private ForegroundTracker.ForegroundListener lifecycleListener;
    private ScreenStatusManager.ScreenStatusListener screenListener;

    private String sessionId;
    private List<SessionListener> listeners = new ArrayList<>();

    public interface SessionListener {

        void onSessionId(String sessionId);

    }

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners added before init receive the first id; listeners added later only see refreshed
     * ids.
     */
    public void init() {
        sessionId = generateSessionId();

        lifecycleListener = new ForegroundTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                lifecycleState = 0;
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = generateSessionId();
                    return;
                }
                //当在后台大于指定时长则刷新 session id
                if (backgroundTime > 0L && Math.abs(System.currentTimeMillis() - backgroundTime) >= ReportSettings.getSessionRefreshDuration(ConfigManager.getInstance().getConfig().utConfig)) {
                    // With duration D, a return after more than D gets a new id, and a return
                    // within D keeps the old one. Because of Math.abs, a clock moved back by D or
                    // more also refreshes.
                    backgroundTime = 0L;
                    sessionId = generateSessionId();
                }
            }

            @Override
            public void onBackground() {
                lifecycleState = 1;
                backgroundTime = System.currentTimeMillis();
            }

            @Override
            public void onVisible() {

            }

            @Override
            public void onInvisible() {

            }
        };

        screenListener = new ScreenStatusManager.ScreenStatusListener() {

            @Override
            public void onScreenOff() {
                screenOffTime = System.currentTimeMillis();
            }

            @Override
            public void onUserPresent() {
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = generateSessionId();
                    return;
                }
                //当在锁屏状态大于指定时长则刷新 session id
                if (screenOffTime > 0L && Math.abs(System.currentTimeMillis() - screenOffTime) >= ReportSettings.getSessionRefreshDuration(ConfigManager.getInstance().getConfig().utConfig)) {
                    screenOffTime = 0L;
                    // The new id ends with the current lifecycle state, so unlocking while the app
                    // is in the background gives suffix 1.
                    sessionId = generateSessionId();
                }
            }

            @Override
            public void onScreenOn() {

            }

        };

        ForegroundTracker.getInstance().addListener(lifecycleListener);
        ScreenStatusManager.getInstance().addListener(screenListener);
    }

    public void addListener(SessionListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * With no stored id, each call makes a new id and sends it to listeners without saving it, so
     * repeated calls return different ids.
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            return generateSessionId();
        }
        return sessionId;
    }

    private String generateSessionId() {
        // Foreground at millis 123456 with random 42 gives 123456_42_0; the random part ranges
        // from 0 to 99999.
        String sessionId = "" + System.currentTimeMillis() + "_" + (int) (Math.random()*100000) + "_" + lifecycleState;
        for (SessionListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onSessionId(sessionId);
        }
        return sessionId;
    }

}
