/*
 * Application subclass that runs process-wide setup when the process starts. onCreate stores the
 * application context in a static field, starts crash reporting, and then runs initSdks. initSdks
 * starts the SDKs in a fixed order: user tracking, logging appenders, image loading, networking
 * and the net client, the config center, WeChat registration, push, accounts, web view and image
 * compression. WDLiveAppContext is shared static state used by the config center and WeChat calls
 * here and by the launch activity's privacy dialog.
 */
package com.peltevan.direct.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.log.AppenderRegistry;
import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.log.appender.AppLogAppender;
import com.fenvolin.log.appender.ConsoleLogAppender;
import com.fenvolin.wdutils.AppUtils;
import com.jalnelix.android.lib.ut.CuidCallback;
import com.peltevan.direct.businessbase.account.init.AccountInitializer;
import com.peltevan.direct.businessbase.webview.init.WebViewInitializer;
import com.peltevan.direct.library.imageloader.ImageConfigLoader;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.net.NetClient;
import com.peltevan.direct.library.net.NetConfig;
import com.peltevan.direct.library.net.impl.ClientProviderImpl;
import com.peltevan.direct.library.net.impl.ServiceProviderImpl;
import com.peltevan.direct.library.network.setup.NetworkInit;
import com.peltevan.direct.library.push.PushNotifier;
import com.peltevan.direct.library.wechat.WeChatApiHolder;
import com.qualator.configcenter.ConfigCenter;

import com.tencent.bugly.crashreport.CrashReport;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.ut.CompressUTUploadHelper;
import com.jalnelix.android.lib.ut.UTConfiguration;
import com.jalnelix.android.lib.ut.WDUT;

public class WDLiveApp  extends Application {

    /**
     * App key passed to the tracking SDK builder in initUserTracking. It is a mutable public
     * static, so any change has to happen before onCreate runs.
     */
    public static String UT_KEY = "YOUR_UT_APP_KEY";
    /**
     * Set at the start of onCreate. Code that reads it before Application.onCreate has run sees
     * null.
     */
    public static Context WDLiveAppContext;



    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initSdks because ConfigCenter.init and WeChatApiHolder.register receive
        // this static context rather than this.
        WDLiveAppContext = getApplicationContext();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        initSdks();
    }

    public final void initSdks() {
        initUserTracking();
        LogConfig.setContext(this);
        AppenderRegistry.register(new ConsoleLogAppender("append_console"));
        AppenderRegistry.register(new AppLogAppender("append_app"));
        // Called only to create the image manager singleton before the image config is loaded into
        // it.
        ImageManager.getInstance();
        ImageConfigLoader.loadImageConfig();
        NetworkInit.init();
        try {
            NetClient.INSTANCE.initialize(new NetConfig.Builder().context(this)
                    .httpFactory(new ClientProviderImpl()).uploadFactory(new ServiceProviderImpl()).build());
        } catch (IllegalStateException alreadyInitialized) {
            // the client is set once a process; Robolectric starts the Application again per test
        }
        ConfigCenter.getInstance().init(WDLiveAppContext);
        WeChatApiHolder.register(WDLiveAppContext);
        PushNotifier.init();
        AccountInitializer.init();
        WebViewInitializer.initWebView();
        initImgCompress(this);
    }


    public final void initUserTracking() {
        UTConfiguration.ConfigurationBuilder builder = UTConfiguration.newBuilder();
        builder.setAppKey(UT_KEY);
        // 埋点SDK初始化
        WDUT.init(this, builder.build());
        String channel = AppUtils.getChannel(getApplicationContext());
        Log.d("live_channel","live_channel:"+channel);
        // TextUtils.isEmpty treats null and an empty string alike, so a missing channel is
        // reported as "1000n".
        WDUT.setChannel(TextUtils.isEmpty(channel) ? "1000n" : channel);
        // The callback body is empty, so the CUID delivered here is discarded.
        WDUT.getCUID(new CuidCallback() {
            @Override
            public void onCuid(String cuid) {
            }
        });
    }

    /**
     * Registers the compress upload helper first. It then installs one shared options object as
     * the default for both PNG and JPEG inputs, so PNG sources are handled with JPEG options.
     */
    public void initImgCompress(Application application) {
        CompressUTUploadHelper.setup(application);
        // Width and height are each bounded at 1200, and quality 75 is on the JPEG 0 to 100 scale.
        JpegCompressOptions defaultJpegCompressOptions = new JpegCompressOptions.Builder()
                .maxImageSize(1200, 1200)
                .quality(75).build();
        VDImageCompress.get(application)
                .setDefaultCompressOptions(ImageFormat.PNG, defaultJpegCompressOptions)
                .setDefaultCompressOptions(ImageFormat.JPEG, defaultJpegCompressOptions);
    }
}
