package com.peltevan.direct.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import lib.foundation.android.common.util.AppInfoUtil;
import lib.foundation.framework.log.LogSetup;
import lib.live.app.base.component.ComponentRegistry;
import lib.live.app.base.env.EnvSwitcher;
import lib.live.app.base.env.HostConfig;
import lib.live.app.base.image.loader.ImageLoaderSetup;
import lib.live.app.base.network.request.RequestManager;
import lib.live.app.base.router.core.EnvHelper;
import lib.live.app.config.LiveLogConfig;
import lib.live.app.feature.push.setup.PushSetup;
import lib.live.app.feature.share.setup.ShareSetup;
import lib.track.sdk.api.callback.CuidCallback;

import com.tencent.bugly.crashreport.CrashReport;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.ut.CompressUTUploadHelper;
import com.jalnelix.android.lib.ut.UTConfiguration;
import com.jalnelix.android.lib.ut.WDUT;

public class WDLiveApp  extends Application {

    public static String UT_KEY = "YOUR_UT_APP_KEY";
    public static Context WDLiveAppContext;



    /**
     * Crash reporting starts before the other SDKs so that a failure during their setup is
     * reported.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set this first: the static context is read by initSdks and by dialogs elsewhere, and it
        // is null until onCreate runs.
        WDLiveAppContext = getApplicationContext();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        initSdks();
    }

    /**
     * Order matters. Tracking and logging start first so later setup can log. Environment and
     * request setup come before host loading and environment switching, which come before share,
     * push and component registration.
     */
    public final void initSdks() {
        initUserTracking();
        LogSetup.init(new LiveLogConfig());
        ImageLoaderSetup.init(WDLiveAppContext);
        EnvHelper.init();
        RequestManager.init();
        HostConfig.load();
        EnvSwitcher.init(WDLiveAppContext, true);
        ShareSetup.init();
        PushSetup.init();
        ComponentRegistry.register();
        initImgCompress(this);
    }


    /**
     * The tracking SDK has to be initialised with WDUT.init before setChannel and getCUID are
     * called on it.
     */
    public final void initUserTracking() {
        UTConfiguration.Builder builder = UTConfiguration.newBuilder();
        builder.setAppKey(UT_KEY);
        builder.setReportOnMainThread(true);
        builder.setXiaomiChannelEnabled(true);
        // 埋点SDK初始化
        WDUT.init(this, builder.build());
        String channel = AppInfoUtil.getChannel(getApplicationContext());
        Log.d("live_channel","live_channel:"+channel);
        // An empty or missing channel falls back to "1000n", so the tracker never gets an empty
        // channel.
        WDUT.setChannel(TextUtils.isEmpty(channel) ? "1000n" : channel);
        // The CUID result is ignored; the call only triggers the fetch.
        WDUT.getCUID(new CuidCallback() {
            @Override
            public void onCuid(String cuid) {
            }
        });
    }

    /**
     * PNG and JPEG share one set of options, limited to 1200x1200 at quality 75.
     */
    public void initImgCompress(Application paramApplication) {
        CompressUTUploadHelper.setup(paramApplication);
        JpegCompressOptions defaultJpegCompressOptions = new JpegCompressOptions.Builder()
                .maxImageSize(1200, 1200)
                .quality(75).build();
        VDImageCompress.get(paramApplication)
                .setDefaultCompressOptions(ImageFormat.PNG, defaultJpegCompressOptions)
                .setDefaultCompressOptions(ImageFormat.JPEG, defaultJpegCompressOptions);
    }
}
