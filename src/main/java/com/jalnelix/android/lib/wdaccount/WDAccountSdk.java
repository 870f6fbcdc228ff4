/*
 * Holds the account SDK's settings in a lazily created singleton. A caller fills an SdkBuilder,
 * and build() hands it to init. init copies the fields into the instance, configures ACCoreConfig,
 * adds a URL filter to the shared ResourceInterceptor and loads country codes. It then sends one
 * ACLoadConfigRequest: on the first resumed activity other than WDInitActivity when the
 * application context is an Application, otherwise at once. The getters return the copied values,
 * so before init they give false, 0 or null. The core config's risk listener opens
 * ACWebViewActivity with the URL and template it receives.
 */
package com.jalnelix.android.lib.wdaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelix.android.lib.wdaccount.plugin.PluginProvider;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitor;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.network.ACNetworkConfig;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.request.ACLoadConfigRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;
import com.jalnelix.android.lib.wdaccount.export.callback.ActionCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.CompleteCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.DefaultEventListener;
import com.jalnelix.android.lib.wdaccount.export.callback.ResultHandler;
import com.jalnelix.android.lib.wdaccount.export.callback.ServiceEventListener;
import com.jalnelix.android.lib.wdaccount.export.hybrid.UrlInterceptor;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.qualator.lib.webview.ResourceInterceptor;

import java.util.ArrayList;

/**
 * 用户sdk
 */
public final class WDAccountSdk {

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance.
     */
    private static volatile WDAccountSdk instance;

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second stops two racing threads from both creating one.
     */
    public static WDAccountSdk getInstance() {
        if (instance == null) {
            synchronized (WDAccountSdk.class) {
                if (instance == null) {
                    instance = new WDAccountSdk();
                }
            }
        }
        return instance;
    }

    /**
     * sdk配置
     */
    private SdkBuilder builder;

    /**
     * Android端后台的appId
     */
    private String appId;
    /**
     * Kept for the life of the singleton. init needs it non-null, since it calls
     * getApplicationContext on it, and the risk listener later starts activities from it.
     */
    private Context context;
    private boolean debug, logEnabled, trackEnabled, nativeEnabled, sslEnabled, loginEnabled;
    private ACEnv env;
    private int retryCount;
    private ArrayList<ACAgreement> agreements;
    private ActionCallback loginCallback;
    private CompleteCallback eventCallback;
    private PluginProvider accountStore;
    private ServiceEventListener pageEventCallback;
    private ResultHandler failureCallback;

    /**
     * 初始化
     */
    public void init(SdkBuilder sdkBuilder) {
        // The fields must be copied before initCoreConfig, because that method reads this.context
        // rather than the builder's context.
        builder = sdkBuilder;
        this.context = builder.context;
        this.debug = builder.debug;
        this.logEnabled = builder.logEnabled;
        this.trackEnabled = builder.trackEnabled;
        this.nativeEnabled = builder.nativeEnabled;
        this.sslEnabled = builder.sslEnabled;
        this.loginEnabled = builder.loginEnabled;
        this.appId = builder.appId;
        this.env = builder.env;
        this.agreements = builder.agreements;
        this.retryCount = builder.retryCount;
        this.accountStore = builder.accountStore;
        this.pageEventCallback = builder.pageEventCallback;
        this.loginCallback = builder.loginCallback;
        this.eventCallback = builder.eventCallback;
        this.failureCallback = builder.failureCallback;

        initCoreConfig(sdkBuilder);
        initWebView();
        initUtils(sdkBuilder.context);
        // Registration happens only when the application context really is an Application.
        // Otherwise the config load falls back to the immediate request below.
        if (context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Shared by every callback in this listener, so the config request below goes out
                // at most once per registered listener.
                private volatile boolean firstResume = true;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Trace: WDInitActivity resumes, and nothing happens. MainActivity resumes
                    // next, so the request is sent and firstResume becomes false. Every later
                    // resume, including MainActivity again, is skipped.
                    if (firstResume && !"com.jalnelix.optimize.launch.WDInitActivity".equals(activity.getClass().getName())) {
                        firstResume = false;
                        ACLoadConfigRequest request = new ACLoadConfigRequest();
                        ACThorClient.INSTANCE.execute(request);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } else {
            // With no Application to observe, the config is requested immediately during init.
            ACLoadConfigRequest request = new ACLoadConfigRequest();
            ACThorClient.INSTANCE.execute(request);
        }
    }

    private void initUtils(Context context) {
        CountryCodes.loadCountryCodes(context);
    }

    private void initWebView() {
        ResourceInterceptor.getInstance().addRequestFilter(new UrlInterceptor());
    }

    /**
     * The env, appId, network, verify, loggable, monitor and autoReport values come straight from
     * the builder. Only the context comes from the already assigned field.
     */
    private void initCoreConfig(final SdkBuilder sdkBuilder) {
        ACCoreConfig.builder()
                .setContext(context)
                .setEnv(sdkBuilder.env)
                .setAppId(sdkBuilder.appId)
                .setNetworkConfig(sdkBuilder.networkClient)
                .setVerifyEnabled(sdkBuilder.verifyEnabled)
                .setLoggable(sdkBuilder.loggable)
                .setMonitor(sdkBuilder.monitor)
                .setAutoReport(sdkBuilder.autoReport)
                .setRiskListener(new ACCoreConfig.RiskListener() {
                    @Override
                    public void onRiskEvent(String url, String tpl) {
                        Intent intent = new Intent(context, ACWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", tpl);
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags rather than adding
                        // to them.
                        if (!(context instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .build();
    }

    /**
     * Every call returns a separate builder, but each builder's build() configures the same shared
     * instance.
     */
    public static SdkBuilder newBuilder() {
        return new SdkBuilder();
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isTrackEnabled() {
        return trackEnabled;
    }

    public boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public ACEnv getEnv() {
        return env;
    }

    public ArrayList<ACAgreement> getAgreements() {
        return agreements;
    }

    public ServiceEventListener getPageEventCallback() {
        return pageEventCallback;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public PluginProvider getAccountStore() {
        return accountStore;
    }

    public ActionCallback getLoginCallback() {
        return loginCallback;
    }

    public CompleteCallback getEventCallback() {
        return eventCallback;
    }

    public ResultHandler getFailureCallback() {
        return failureCallback;
    }

    /**
     * Defaults set here: SSL, login and autoReport are on, retryCount is -1, agreements is an
     * empty list, and pageEventCallback is an empty DefaultEventListener subclass. Everything else
     * starts false or null.
     */
    public static class SdkBuilder {
        //构造参数
        private Context context;
        private String appId;
        private ACNetworkConfig networkClient;

        //默认参数
        private boolean debug = false;
        private boolean logEnabled = false;
        private boolean trackEnabled = false;
        private boolean nativeEnabled = false;
        private boolean sslEnabled = true;
        private boolean loginEnabled = true;
        private boolean verifyEnabled = false;
        private ACEnv env;
        private ACMonitor monitor;
        private ResultHandler failureCallback;
        /**
         * Because of this default and the null check in setServiceEventListener,
         * getPageEventCallback returns non-null after a build.
         */
        private ServiceEventListener pageEventCallback = new DefaultEventListener() {
        };
        private ActionCallback loginCallback;
        private CompleteCallback eventCallback;
        private int retryCount = -1;
        private ArrayList<ACAgreement> agreements = new ArrayList<>();
        private boolean autoReport = true;

        private PluginProvider accountStore;
        private boolean loggable;

        public SdkBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public SdkBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SdkBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public SdkBuilder setTrackEnabled(boolean trackEnabled) {
            this.trackEnabled = trackEnabled;
            return this;
        }

        public SdkBuilder setNativeEnabled(boolean nativeEnabled) {
            this.nativeEnabled = nativeEnabled;
            return this;
        }

        public SdkBuilder setLoginEnabled(boolean loginEnabled) {
            this.loginEnabled = loginEnabled;
            return this;
        }

        public SdkBuilder setEnv(ACEnv env) {
            this.env = env;
            return this;
        }

        /**
         * A null argument is ignored and the current list is kept. A non-null list is stored by
         * reference, not copied.
         */
        public SdkBuilder setAgreements(ArrayList<ACAgreement> agreements) {
            if (agreements != null) {
                this.agreements = agreements;
            }
            return this;
        }

        /**
         * Unlike setAgreements, a null here throws IllegalArgumentException instead of being
         * ignored.
         */
        public SdkBuilder setServiceEventListener(ServiceEventListener pageEventCallback) {
            if (pageEventCallback != null) {
                this.pageEventCallback = pageEventCallback;
            } else {
                throw new IllegalArgumentException("ACPageEventCallback is null");
            }
            return this;
        }

        /**
         * 设置账户登录callback
         *
         * @param loginCallback
         * @return
         */
        public SdkBuilder setActionCallback(ActionCallback loginCallback) {
            this.loginCallback = loginCallback;
            return this;
        }

        public SdkBuilder setH5LogoutCallback(CompleteCallback eventCallback) {
            this.eventCallback = eventCallback;
            return this;
        }

        /**
         * 设置是否自动上报用户行为
         *
         * @param trackEnabled
         * @return
         */
        public SdkBuilder setAutoReport(boolean trackEnabled) {
            this.autoReport = trackEnabled;
            return this;
        }

        /**
         * Each build re-runs init on the singleton. That overwrites every copied field and, when
         * the context gives an Application, registers one more lifecycle listener, each of which
         * sends its own config request.
         */
        public WDAccountSdk build() {
            WDAccountSdk.instance = WDAccountSdk.getInstance();
            WDAccountSdk.instance.init(SdkBuilder.this);
            return WDAccountSdk.instance;
        }
    }
}
