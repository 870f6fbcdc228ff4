/*
 * Holds the SDK's process-wide settings in a lazily created singleton that a Builder fills through
 * init. init checks for an Application context and copies the builder's settings, keeping the
 * current monitor, network config or risk listener when the builder's is null. It then sets up the
 * monitor and JSON managers, calls WxAuthHelper.ensureApi when an app id is set, starts one-click
 * verification when enabled and adapts older account data. Only after those steps does
 * isInitialized report true.
 */
package com.jalnelix.android.lib.wdaccount.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitor;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACNetworkConfig;
import com.jalnelix.android.lib.wdaccount.core.network.DefaultNetworkConfig;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.WxAuthHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class ACCoreConfig {

    private Context context;

    private String appId;
    private String appKey;
    private String appSecret;
    private ACEnv env;

    private ACMonitor monitor;

    private ACNetworkConfig networkClient;

    private RiskListener riskListener;

    private boolean monitorEnabled;

    private boolean debug;

    /**
     * Boxed so it stays null when the builder never set it, which is distinct from false.
     */
    private Boolean loggable;

    /**
     * Written by initJVerification with the result of its availability check; isVerifyEnabled asks
     * again instead of reading it.
     */
    @Deprecated
    private boolean verifyEnabled;

    private boolean preLoginEnabled = false;
    private boolean oneClickEnabled = true;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ACCoreConfig instance;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The unlocked check skips the lock once the instance exists; the locked check keeps two
     * racing threads from both constructing one.
     */
    public static ACCoreConfig getInstance() {
        if (instance == null) {
            synchronized (ACCoreConfig.class) {
                if (instance == null) {
                    instance = new ACCoreConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Installs defaults: a risk listener that only logs the url and title, and a
     * DefaultNetworkConfig; init replaces them only with non-null builder values.
     */
    public ACCoreConfig() {
        this.riskListener = new RiskListener() {
            @Override
            public void onRiskEvent(String url, String title) {
                ACUtil.getLogger().d("mRiskListener is default, url is :" + url + "; title is :" + title);
            }
        };
        networkClient = new DefaultNetworkConfig();
        monitorEnabled = false;
        verifyEnabled = false;
    }

    /**
     * Requires a non-null Application context and otherwise throws before any field changes.
     * appId, keys, env and flags are copied even when null or false, so a second init overwrites
     * them.
     */
    public void init(Builder builder) {
        if (builder.context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!(builder.context instanceof Application)) {
            throw new ContextNotApplicationException("context should be extended by application");
        }

        this.context = builder.context;
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.env = builder.env;
        if (builder.monitor != null) {
            this.monitor = builder.monitor;
        }
        if (builder.networkConfig != null) {
            this.networkClient = builder.networkConfig;
        }
        if (builder.riskListener != null) {
            this.riskListener = builder.riskListener;
        }
        this.monitorEnabled = builder.monitorEnabled;
        this.debug = builder.debug;
        this.preLoginEnabled = builder.preLoginEnabled;
        this.oneClickEnabled = builder.oneClickEnabled;
        this.loggable = builder.loggable;

        // Manager setup comes before initJVerification, whose callback reports through
        // ACMonitorManager.
        ACMonitorManager.INSTANCE.init();
        ACJsonConvertManager.INSTANCE.init();
        // TextUtils.isEmpty treats both null and "" as empty, so the helper is set up only for a
        // non-empty app id.
        if (!TextUtils.isEmpty(this.appId)) {
            WxAuthHelper.ensureApi();
        }
        if (oneClickEnabled) {
            initJVerification();
        }

        resetDataAdapter();

        // Set last, so isInitialized stays false if any earlier step throws.
        initialized.set(true);
    }

    /**
     * Adapts older stored account data only when ACUtil.isKnownApp is true; any Exception is
     * printed and swallowed so init still completes.
     */
    private void resetDataAdapter() {
        try {
            if (ACUtil.isKnownApp()) {
                ACDataManager.INSTANCE.adaptAccountDataBackward();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isInitialized() {
        return null != initialized && initialized.get();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts JVerification and handles the outcome in its callback, which logs and tracks the
     * result code and elapsed time. When no stored login with a phone exists and pre-login is
     * enabled, it then requests pre-login with a timeout of 5000 and tracks that outcome the same
     * way. The context must already be set.
     */
    public void initJVerification() {
        JVerificationInterface.setDebugMode(true);
        final long startTime = System.currentTimeMillis();
        JCoreInterface.setWakeEnable(context, false);
        JVerificationInterface.init(context, new RequestCallback<String>() {
            @Override
            public void onResult(int i, String s) {
                // Elapsed time from just before init: a start of 1000 and a callback at 1350 give
                // consists 350, which is tracked as the string "350".
                long consists = System.currentTimeMillis() - startTime;
                ACUtil.getTaggedLogger("JVerification").info("[init] code = " + i + " result = " + s + " consists = " + consists);
                ACMonitorManager.INSTANCE
                        .getMonitor().trackEvent("oneClickLogin", "sdk init", String.valueOf(i), String.valueOf(consists));
                try {
                    ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
                    // A null record or an empty phone counts as not logged in and can lead to
                    // pre-login.
                    boolean logined = loginInfo != null && !TextUtils.isEmpty(loginInfo.getPhone());
                    if (!logined && preLoginEnabled) {
                        // 一键登录预登录
                        final long currentTimeMillis = System.currentTimeMillis();
                        JVerificationInterface.preLogin(context, 5000, new PreLoginListener() {
                            @Override
                            public void onResult(int code, String message, String unMaskNumber, String operatorType) {
                                long consists = System.currentTimeMillis() - currentTimeMillis;
                                ACUtil.getTaggedLogger("JVerification").info("[preLogin] code = " + code + " message = " + message + " consists = " + consists);
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("oneClickLogin", "pre login", String.valueOf(code), String.valueOf(consists));
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures while loading login info or starting pre-login are printed and
                    // swallowed inside the callback.
                    e.printStackTrace();
                }
            }
        });
        verifyEnabled = JVerificationInterface.checkVerifyEnable(getContext());
    }

    /**
     * Queries JVerification with the current context on every call rather than returning the
     * stored field.
     */
    public boolean isVerifyEnabled() {
        return JVerificationInterface.checkVerifyEnable(getContext());
    }

    public boolean isOneClickEnabled() {
        return oneClickEnabled;
    }

    /**
     * Replaces only the context and reruns the monitor and JSON manager setup; unlike init, it
     * does no Application check and does not mark the config initialized.
     */
    public void setContext(Context context) {
        this.context = context;
        ACMonitorManager.INSTANCE.init();
        ACJsonConvertManager.INSTANCE.init();
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * May return null: no default monitor is set, and init keeps the current one when the
     * builder's is null.
     */
    public ACMonitor getMonitor() {
        return monitor;
    }

    public RiskListener getRiskListener() {
        return riskListener;
    }

    public ACNetworkConfig getNetworkClient() {
        return networkClient;
    }

    public boolean isDebug() {
        return debug;
    }

    public Boolean getLoggable() {
        return loggable;
    }

    public static class Builder {
        private Context context;
        private String appId;
        private String appKey;
        private String appSecret;
        private ACEnv env;
        private ACMonitor monitor;
        private ACNetworkConfig networkConfig;
        private RiskListener riskListener;
        private boolean monitorEnabled = false;
        private boolean debug;
        private boolean preLoginEnabled = false;
        /**
         * Starts false, unlike ACCoreConfig's own default of true; init copies it, so one-click
         * setup runs only after setVerifyEnabled(true).
         */
        private boolean oneClickEnabled;
        private Boolean loggable;

        public Builder setMonitor(ACMonitor monitor) {
            this.monitor = monitor;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setEnv(ACEnv env) {
            this.env = env;
            return this;
        }

        public Builder setNetworkConfig(ACNetworkConfig networkConfig) {
            this.networkConfig = networkConfig;
            return this;
        }

        public Builder setRiskListener(RiskListener riskListener) {
            this.riskListener = riskListener;
            return this;
        }

        public Builder setAutoReport(boolean monitorEnabled) {
            this.monitorEnabled = monitorEnabled;
            return this;
        }

        public Builder setLoggable(Boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setPreLoginEnabled(boolean preLoginEnabled) {
            this.preLoginEnabled = preLoginEnabled;
            return this;
        }

        public Builder setVerifyEnabled(boolean oneClickEnabled) {
            this.oneClickEnabled = oneClickEnabled;
            return this;
        }

        /**
         * Fills the shared singleton rather than a new object, so every build reinitializes the
         * same instance and can throw from init's context checks.
         */
        public ACCoreConfig build() {
            instance = getInstance();
            instance.init(this);
            return instance;
        }
    }

    /**
     * getRiskListener never returns null, because init ignores a null listener and keeps the
     * logging default.
     */
    public interface RiskListener {
        void onRiskEvent(String url, String title);
    }

    /**
     * Non-static inner class, so creating one needs an enclosing ACCoreConfig; init throws it from
     * its own instance.
     */
    public class ContextNotApplicationException extends RuntimeException {
        public ContextNotApplicationException(String message) {
            super(message);
        }
    }
}
