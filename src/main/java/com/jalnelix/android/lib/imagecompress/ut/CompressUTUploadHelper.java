/*
 * Reports each finished or failed compression as a tracking event through WDUT. setup, on its
 * first call only, adds a VDImageCompress manager applier that attaches a track listener to each
 * CompressManager it is applied to, and registers activity lifecycle callbacks on the application.
 * Those callbacks keep a weak reference to the activity most recently created, started or resumed,
 * and its page name is attached to events while it is still alive. Success and failure share one
 * event id and differ by arg1: "1" or "0".
 */
package com.jalnelix.android.lib.imagecompress.ut;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressTrackInfo;
import com.jalnelix.android.lib.imagecompress.base.manager.SimpleCompressTrackListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CompressUTUploadHelper {

    private static final int COMPRESS_EVENT_ID = 3120;
    /**
     * compareAndSet lets exactly one caller register, even when the first calls race, so listeners
     * and callbacks are never added twice.
     */
    private static AtomicBoolean init = new AtomicBoolean(false);
    /**
     * A weak reference does not keep the activity alive; get() returns null once it is collected,
     * and the field itself is null before any callback.
     */
    private static WeakReference<Activity> currentActivity;

    public static void setup(final Application application) {
        if (init.compareAndSet(false, true)) {
            VDImageCompress.addManagerApplyer(new VDImageCompress.IManagerApplyer() {
                @Override
                public void onApply(CompressManager compressManager) {
                    compressManager.addCompressTrackListener(new SimpleCompressTrackListener() {
                        @Override
                        public void onCompressEnd(CompressTrackInfo compressTrackInfo) {
                            super.onCompressEnd(compressTrackInfo);
                            onSuccess(compressTrackInfo);
                        }

                        @Override
                        public void onCompressFailure(CompressTrackInfo compressTrackInfo, Throwable throwable) {
                            super.onCompressFailure(compressTrackInfo, throwable);
                            onFailure(compressTrackInfo, throwable);
                        }
                    });
                }
            });
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    private static void onSuccess(CompressTrackInfo compressTrackInfo) {
        // Success events need a filterRequest; without one nothing is tracked.
        if (compressTrackInfo == null || compressTrackInfo.filterRequest == null) {
            return;
        }
        UTEventInfo.Builder builder =
                UTEventInfo.newBuilder()
                        .setEventId(COMPRESS_EVENT_ID)
                        .setArg1("1")
                        .setArg2(String.valueOf(compressTrackInfo.compressTime));

        Activity cur = currentActivity == null ? null : currentActivity.get();
        if (cur != null) {
            builder.setPage(WDUT.getPageName(cur));
        }

        // Arg3 is the fraction of bytes saved, set only when both sizes are positive so there is
        // no division by zero; e.g. 200000 and 50000 give (200000 - 50000) / 200000 = 0.75. The
        // 1.0f factor makes the division float rather than integer.
        if (compressTrackInfo.sourceSize > 0 && compressTrackInfo.compressSize > 0) {
            String sizeRate = String.valueOf(1.0f * (compressTrackInfo.sourceSize - compressTrackInfo.compressSize) / compressTrackInfo.sourceSize);
            builder.setArg3(sizeRate);
        }

        // A JSONException leaves the event without args, but it is still tracked below.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sourceFileSize", compressTrackInfo.sourceSize);
            jsonObject.put("compressFileSize", compressTrackInfo.compressSize);

            jsonObject.put("sourceImgSize", compressTrackInfo.sourceWidth + "x" + compressTrackInfo.sourceHeight);
            jsonObject.put("compressImgSize", compressTrackInfo.compressWidth + "x" + compressTrackInfo.compressHeight);
            // If finalCompressOptions is null, JSON.toJSON yields null and org.json's put drops
            // the key.
            jsonObject.put("compressOptions", JSON.toJSON(compressTrackInfo.finalCompressOptions));

            builder.setArgs(jsonObject);
        } catch (JSONException e) {
        }

        WDUT.trackEvent(builder.build());
    }

    private static void onFailure(CompressTrackInfo compressTrackInfo, Throwable throwable) {
        // Failure events need both the info and the throwable; arg2 carries the throwable's
        // toString().
        if (compressTrackInfo == null || throwable == null) {
            return;
        }
        UTEventInfo.Builder builder =
                UTEventInfo.newBuilder()
                        .setEventId(COMPRESS_EVENT_ID)
                        .setArg1("0")
                        .setArg2(throwable.toString());

        Activity cur = currentActivity == null ? null : currentActivity.get();
        if (cur != null) {
            builder.setPage(WDUT.getPageName(cur));
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sourceFileSize", compressTrackInfo.sourceSize);
            jsonObject.put("compressFileSize", compressTrackInfo.compressSize);
            jsonObject.put("sourceImgSize", compressTrackInfo.sourceWidth + "x" + compressTrackInfo.sourceHeight);
            jsonObject.put("compressImgSize", compressTrackInfo.compressWidth + "x" + compressTrackInfo.compressHeight);
            // Failure events report the request's options instead of finalCompressOptions, and
            // omit the key when there is no request.
            if (compressTrackInfo.filterRequest != null) {
                jsonObject.put("compressOptions", JSON.toJSON(compressTrackInfo.filterRequest.getCompressOptions()));
            }
            builder.setArgs(jsonObject);
        } catch (JSONException e) {
        }

        WDUT.trackEvent(builder.build());
    }

    private static Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The reference is replaced only when no activity, or a different one, is held; the
            // started and resumed callbacks below apply the same check.
            if (currentActivity == null || currentActivity.get() != activity) {
                currentActivity = new WeakReference<Activity>(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (currentActivity == null || currentActivity.get() != activity) {
                currentActivity = new WeakReference<Activity>(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (currentActivity == null || currentActivity.get() != activity) {
                currentActivity = new WeakReference<Activity>(activity);
            }
        }

        // Pause, stop and destroy leave the reference alone, so it stays on the last activity
        // until another one is created, started or resumed.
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
    };

}
