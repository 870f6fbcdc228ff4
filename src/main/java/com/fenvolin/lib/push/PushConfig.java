/*
 * Holds the settings PushManager reads after init: the token callback, the token report delegate
 * and the list of event listeners, plus app credentials. Values are gathered on the nested builder
 * and moved into a PushConfig by build; PushManager then reads them through getTokenCallback,
 * getReportDelegate and getListeners.
 */
package com.fenvolin.lib.push;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送配置信息
 * 详见{@link PushManager#init(List, PushConfig)}
 */
public class PushConfig {
    private PushTokenCallback tokenCallback;
    @Deprecated
    private PushManager.LegacyManagerCallback managerCallback;
    private TokenReportDelegate reportDelegate;
    @Deprecated
    private LegacyPushTagDelegate legacyDelegate;
    private String appId;
    private String appKey;
    private String appSecret;
    private List<PushEventListener> listeners = new ArrayList<>();
    private static boolean debugEnabled;

    private PushConfig(PushConfigBuilder builder) {
        tokenCallback = builder.tokenCallback;
        managerCallback = builder.managerCallback;
        reportDelegate = builder.reportDelegate;
        legacyDelegate = builder.legacyDelegate;
        appId = builder.appId;
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        // The builder's list instance is assigned, not copied, so listeners added through the
        // builder after build also appear in this config.
        listeners = builder.listeners;
        debugEnabled = PushConfigBuilder.debugEnabled;
    }

    public PushTokenCallback getTokenCallback() {
        return tokenCallback;
    }

    public TokenReportDelegate getReportDelegate() {
        return reportDelegate;
    }

    public List<PushEventListener> getListeners() {
        return listeners;
    }


    /**
     * Unlike the builder method, this accepts null and duplicates and appends without checking; a
     * null list is first replaced by a fresh one. PushManager.init uses it to append a
     * LoggingPushCallback.
     */
    public void addListener(PushEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public static final class PushConfigBuilder {
        private PushTokenCallback tokenCallback;
        @Deprecated
        private PushManager.LegacyManagerCallback managerCallback;
        private TokenReportDelegate reportDelegate;
        @Deprecated
        private LegacyPushTagDelegate legacyDelegate;
        private String appId;
        private String appKey;
        private String appSecret;
        private List<PushEventListener> listeners = new ArrayList<PushEventListener>();
        private static boolean debugEnabled;

        public PushConfigBuilder setTokenCallback(PushTokenCallback callback) {
            this.tokenCallback = callback;
            return this;
        }

        public PushConfigBuilder setReportDelegate(TokenReportDelegate reportDelegate) {
            this.reportDelegate = reportDelegate;
            return this;
        }

        /**
         * Skips null and any listener already present by equals, so a listener added twice is
         * still notified once per event.
         */
        public PushConfigBuilder addListener(PushEventListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }

}
