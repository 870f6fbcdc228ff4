package com.jalnelix.android.lib.ut.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.ut.CuidCallback;
import com.jalnelix.android.lib.ut.SuidCallback;
import com.jalnelix.android.lib.ut.UTConfiguration;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.bean.UTInfo;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.EventLogger;
import com.jalnelix.android.lib.ut.core.ReportScheduler;
import com.jalnelix.android.lib.ut.core.ReportType;
import com.jalnelix.android.lib.ut.core.Sampler;
import com.jalnelix.android.lib.ut.core.Threads;
import com.jalnelix.android.lib.ut.core.manager.ConfigManager;
import com.jalnelix.android.lib.ut.core.manager.DeviceIdManager;
import com.jalnelix.android.lib.ut.core.manager.DeviceIdManager.DeviceIdCallback;
import com.jalnelix.android.lib.ut.core.manager.ForegroundTracker;
import com.jalnelix.android.lib.ut.core.manager.PageTracker;
import com.jalnelix.android.lib.ut.core.manager.ScreenStatusManager;
import com.jalnelix.android.lib.ut.core.manager.SessionManager;
import com.jalnelix.android.lib.ut.core.manager.UserInfoManager;
import com.jalnelix.android.lib.ut.device.DeviceInfo;
import com.jalnelix.android.lib.ut.data.GlobalArgs;
import com.jalnelix.android.lib.ut.device.PayloadFiller;
import com.jalnelix.android.lib.ut.device.ReportBuilder;
import com.jalnelix.android.lib.ut.device.ReportBuilder.ReportPayload;
import com.jalnelix.android.lib.ut.cache.LogDispatcher;
import com.jalnelix.android.lib.ut.ipc.IPCBroadcastHelper;
import com.jalnelix.android.lib.ut.helper.EventBuilders;
import com.jalnelix.android.lib.ut.helper.ReportSettings;
import com.jalnelix.android.lib.ut.util.CommonUtils;
import com.jalnelix.android.lib.ut.util.DebugLog;
import com.jalnelix.android.lib.ut.util.OaidInitializer;
import com.jalnelix.android.lib.ut.util.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * UT API 实现层
 */
public class UTApiImpl extends BaseUTService {

    /**
     * Gates nearly every tracking entry point and starts true, so calls made before initService
     * are not stopped by it; volatile so a write from setEnabled, initService or applyConfig is
     * seen by callers on other threads without locking.
     */
    private volatile boolean enabled = true;
    /**
     * Starts true and is only stored and returned in this class; setReportEnabled writes it and
     * applyConfig overwrites it when a non-null config arrives.
     */
    private volatile boolean reportEnabled = true;

    /**
     * Private, so instances come only from create(), which returns a new object on each call.
     */
    private UTApiImpl() {
    }

    public static BaseUTService create() {
        return new UTApiImpl();
    }

    /**
     * Returns true only when both arguments are non-null, configuration.enable is set and the
     * caller is the main process. The enabled flag is copied from configuration before the process
     * check, so in a secondary process enabled stays true when the config enables tracking, and
     * the tracking methods there forward over IPC instead of reporting.
     */
    @Override
    public boolean initService(Application application, UTConfiguration configuration) {
        // A null argument logs an error and leaves enabled untouched, because the copy from
        // configuration comes after this return.
        if (application == null || configuration == null) {
            DebugLog.e("UT application param can not be null!");
            return false;
        }

        this.enabled = configuration.enable;
        if (!configuration.enable) {
            return false;
        }

        // Secondary processes stop here with nothing registered; the receiver for the broadcasts
        // they send is the one this method registers in the main process.
        if (!CommonUtils.isMainProcess(application)) {
            return false;
        }

        // The dispatcher and report scheduler are started after the session, device id, user info
        // and page trackers, and the UT_INITED broadcast goes out only after all of them and the
        // IPC receiver are in place.
        ForegroundTracker.getInstance().register();
        ScreenStatusManager.getInstance().register();
        SessionManager.getInstance().init();
        DeviceIdManager.getInstance().init();
        UserInfoManager.getInstance().reload();
        PageTracker.getInstance().register();
        LogDispatcher.getInstance().init();
        ReportScheduler.getInstance().startReporting();
        IPCBroadcastHelper.registerReceiver(application);
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this
        // process get the notice.
        Intent intent = new Intent("UT_INITED");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        OaidInitializer.init(application);
        return true;
    }

    /**
     * 埋点开关
     *
     * @param debug 是否启用
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Applies to later calls only; runnables already queued on an executor still run, since
        // none of them re-reads this flag.
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        // True before initService runs, and false after init is called with enable off.
        return enabled;
    }

    /**
     * if true,enable upload,else not
     *
     * @param hasUpload 是否
     */
    @Override
    public void setReportEnabled(boolean hasUpload) {
        // Only stored; a later applyConfig with a non-null config replaces the value set here.
        reportEnabled = hasUpload;
    }

    @Override
    public boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * The whole map is turned into one JSON string and handed to GlobalArgs.update. There is no
     * process branch, so it runs in whichever process calls it.
     */
    @Override
    public void setGlobalArgs(Map<String, String> args) {
        if (!enabled) {
            return;
        }
        String tracker = CommonUtils.mapToJsonString(args);
        GlobalArgs.getInstance().update(tracker);
    }

    @Override
    public String buildClickPayload(String eventName) {
        // Same as buildPayload with null args.
        return buildPayload(eventName, null);
    }


    /**
     * 构建报文Json
     *
     * @param value 点击事件名
     * @param args  自定义参数
     * @return 参数
     */
    @Override
    public String buildPayload(String value, JSONObject args) {
        // Builds for the current page context with no Page and an empty last argument.
        // TextUtils.isEmpty treats null as empty, so a null result from the tracker comes back as
        // "" and callers never get null.
        String traceInfo = PageTracker.getInstance().buildEventForPage(value, args, null, "");

        if (TextUtils.isEmpty(traceInfo)) {
            return "";
        }

        return traceInfo;
    }

    /**
     * Builds synchronously on the caller's thread and returns the JSON text without recording it,
     * with no enabled check, sampling or size check. A null info or an eventId of 0 or less gives
     * ""; an eventId of 2101 becomes the text "2101" through String.valueOf.
     */
    @Override
    public String buildEventJson(final UTEventInfo eventInfo) {
        if (eventInfo == null) {
            return "";
        }

        if (eventInfo.eventId <= 0) {
            return "";
        }

        return ReportBuilder.create()
            .setEventId(String.valueOf(eventInfo.eventId))
            .setPage(eventInfo.page)
            .setArg1(eventInfo.arg1)
            .setArg2(eventInfo.arg2)
            .setArg3(eventInfo.arg3)
            .setArgs(eventInfo.args)
            .fillDeviceInfo()
            .build(new PayloadFiller() {
                @Override
                public void fill(ReportPayload payload) {
                    // A null or empty localTimestamp leaves the payload's timestamp as the builder
                    // filled it; only a non-empty value overrides it.
                    if (TextUtils.isEmpty(eventInfo.localTimestamp)) {
                        return;
                    }
                    payload.localTimestamp = eventInfo.localTimestamp;
                }
            });
    }

    /**
     * 发送曝光
     *
     * @param value         页面名称
     * @param args          参数
     * @param classFullName 模块名
     */
    public void sendExposureEvent(String value, JSONObject args, String classFullName, String arg1, String arg2, String arg3) {
        // trackEvent and commitEvent send id 2201 here. Outside the main process all six values
        // travel as strings, with args as JSON text or "" when null; in the main process the
        // static helper's sendPageEventFull is called on the caller's thread.
        if (!enabled) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page_name", value);
            bundle.putString("key_arg1", arg1);
            bundle.putString("key_arg2", arg2);
            bundle.putString("key_arg3", arg3);
            bundle.putString("key_module", classFullName);
            bundle.putString("key_args", args == null ? "" : args.toString());
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE");
            return;
        }

        com.jalnelix.android.lib.ut.helper.PageTracker.sendPageEventFull(value, args, classFullName, arg1, arg2, arg3);
    }

    /**
     * 上报点击事件
     *
     * @param key 事件
     */
    @Override
    public void commitClickEvent(String key) {
        // Delegates with no properties and no page, so the three-argument overload does every
        // check.
        commitClickEvent(key, null, null);
    }

    /**
     * 上报点击事件
     *
     * @param key  事件
     * @param args 自定义参数
     */
    @Override
    public void commitClickEvent(String key, HashMap<String, String> args) {
        commitClickEvent(key, args, null);
    }

    /**
     * 上报点击事件并且定义页面
     *
     * @param key        事件
     * @param properties 自定义参数
     * @param page       页面
     */
    @Override
    public void commitClickEvent(final String key, final HashMap<String, String> properties, final Page page) {
        // Checks run in order: disabled, empty key, then process, so a null or empty key is
        // dropped in every process and never forwarded. Properties and page go through
        // putSerializable, which needs Page to be Serializable for this to compile.
        if (!enabled) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_value", key);
            bundle.putSerializable("key_properties", properties);
            bundle.putSerializable("key_page", page);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_CLICK_EVENT");
            return;
        }

        // Built on the click-page executor, not the caller's thread. A properties map becomes a
        // JSONObject, so an empty map gives {}, and null stays null.
        Threads.getCommitClickPageExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String traceInfo;
                if (properties == null) {
                    traceInfo = PageTracker.getInstance().buildEventForPage(key, null, page, "");
                } else {
                    traceInfo = PageTracker.getInstance().buildEventForPage(key, new JSONObject(properties), page, "");
                }

                // 自定义日志读取失败
                if (TextUtils.isEmpty(traceInfo)) {
                    return;
                }
                // size判断一下
                if (!CommonUtils.isWithinSizeLimit(traceInfo)) {
                    return;
                }

                // Click entries are recorded as LogEntry objects with priority 0 under id 2101,
                // the same id commitEvent reroutes to this method.
                LogEntry logEntry = new LogEntry();
                logEntry.log = traceInfo;
                logEntry.priority = 0;
                logEntry.eventId = 2101;
                EventLogger.getInstance().recordEntry(logEntry);
            }
        });
    }

    /**
     * 上报点击事件并且定义页面
     *
     * @param key  事件
     * @param page 页面
     */
    @Override
    public void commitClickEvent(String key, Page page) {
        // Delegates with null properties, so the page is the only extra context.
        commitClickEvent(key, null, page);
    }

    /**
     * Outside the main process the builder itself is forwarded unbuilt, so the receiving side does
     * the build.
     */
    @Override
    public void commitEvent(TraceInfo.TraceBuilder builder) {
        if (!enabled) {
            return;
        }

        if (builder == null) {
            return;
        }

        // putSerializable needs TraceBuilder to be Serializable for this forward to compile.
        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_trace_info", builder);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_EVENT");
            return;
        }

        // A null trace or an id of 0 or less ends the call with nothing recorded.
        final TraceInfo trace = builder.build();
        if (trace != null && trace.eventId > 0) {
            // Rerouting through commitClickEvent repeats the enabled and process checks, and a null
            // arg1 is then dropped by its empty-key check.
            if (trace.eventId == 2101) {
                // trace.page is not passed on, so a click rerouted this way reaches
                // commitClickEvent with a null page.
                commitClickEvent(trace.arg1, trace.args);
                return;
            } else if (trace.eventId == 2001) {
                // Id 2001 is accepted but goes nowhere.
                return;
            } else if (trace.eventId == 2201) {
                // Null trace args stay null and others become a JSONObject; the module argument to
                // sendExposureEvent is always the empty string on this path.
                JSONObject args = null;
                if (trace.args == null) {
                    args = null;
                } else {
                    args = new JSONObject(trace.args);
                }
                sendExposureEvent(trace.page, args, "", trace.arg1, trace.arg2, trace.arg3);
                return;
            }

            //判断是否打底采样
            if (!Sampler.shouldSample(trace)) {
                return;
            }

            // Priority is looked up on the calling thread from the config current at submit time
            // and captured, so a later applyConfig does not change it for this event.
            final int priority = ReportSettings.getEventPriority(String.valueOf(trace.eventId), ConfigManager.getInstance().getConfig().utConfig);
            // Building and the size check run on the commit executor, a different executor from
            // the click-page one used by click events.
            Threads.getCommitExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String log = ReportBuilder.create()
                        .setEventId(String.valueOf(trace.eventId))
                        .setPage(trace.page)
                        .setArg1(trace.arg1)
                        .setArg2(trace.arg2)
                        .setArg3(trace.arg3)
                        .setArgs(trace.args == null ? null : new JSONObject(trace.args))
                        .fillDeviceInfo()
                        .build(new PayloadFiller() {
                            @Override
                            public void fill(ReportPayload payload) {
                                if (TextUtils.isEmpty(trace.localTimestamp)) {
                                    return;
                                }
                                payload.localTimestamp = trace.localTimestamp;
                            }
                        });
                    // 上传字节数限制
                    if (!CommonUtils.isWithinSizeLimit(log)) {
                        return;
                    }
                    // IMMEDIATELY always forces priority 0 and ignores the configured priority, so
                    // fastCommitEvent traces use priority 0.
                    EventLogger.getInstance().recordEventWithPriority(trace.eventId, log, trace.type == ReportType.IMMEDIATELY ? 0 : priority);
                }
            });
        }
    }

    /**
     * 立即上报自定义trace
     *
     * @param builder 自定义trace
     */
    @Override
    @Deprecated
    public void fastCommitEvent(TraceInfo.TraceBuilder builder) {
        // Marks the trace IMMEDIATELY so commitEvent records it at priority 0. The builder is
        // built here only to validate it; commitEvent builds it again.
        if (!enabled) {
            return;
        }

        if (builder == null) {
            return;
        }

        TraceInfo info = builder.build();
        // Only negative ids are dropped here, so eventId 0 still goes on to commitEvent, which then
        // drops it.
        if (info == null || info.eventId < 0) {
            return;
        }

        // The validated builder is forwarded unbuilt under ACTION_FAST_COMMIT_EVENT, before the
        // IMMEDIATELY type is set below.
        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());

        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_trace_info", builder);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_FAST_COMMIT_EVENT");
            return;
        }

        // 直接上报
        commitEvent(builder.setReportType(ReportType.IMMEDIATELY));
    }

    /**
     * 上报点击事件
     * @param pageName 事件名称
     */
    @Override
    public void trackClickEvent(String pageName) {
        // Passes an empty JSONObject rather than null, so buildEventForPage receives {}.
        trackClickEvent(pageName, new JSONObject());
    }

    /**
     * 上报点击事件
     * @param pageName 事件名称
     * @param args Map自定义参数
     */
    @Override
    public void trackClickEvent(String pageName, Map<String, Object> args) {
        // A null map stays null; otherwise CommonUtils.mapToJson converts it before the JSON
        // overload runs.
        trackClickEvent(pageName, args == null ? null : CommonUtils.mapToJson(args));
    }

    /**
     * 上报点击事件
     * @param pageName 事件名称
     * @param args Json自定义日志参数
     */
    @Override
    public void trackClickEvent(final String pageName, final JSONObject args) {
        // Works like commitClickEvent with JSON args: empty names are dropped in every process,
        // other processes forward the args as text, and the main process builds on the click-page
        // executor.
        if (!enabled) {
            return;
        }

        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_value", pageName);
            // An empty string stands for null args here, unlike the "{}" the four-argument
            // overload sends.
            bundle.putString("key_properties", args == null ? "" : args.toString());
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_CLICK_EVENT");
            return;
        }

        Threads.getCommitClickPageExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // args is captured by reference, so changes the caller makes to the JSONObject
                // before the executor runs can appear in the payload.
                String traceInfo = PageTracker.getInstance().buildEventForPage(pageName, args, null, "");

                if (TextUtils.isEmpty(traceInfo)) {
                    return;
                }
                if (!CommonUtils.isWithinSizeLimit(traceInfo)) {
                    return;
                }

                LogEntry logEntry = new LogEntry();
                logEntry.log = traceInfo;
                logEntry.priority = 0;
                logEntry.eventId = 2101;
                EventLogger.getInstance().recordEntry(logEntry);
            }
        });
    }

    /**
     * 上报点击事件
     * @param pageName 事件名称
     * @param args Json自定义参数
     * @param tag 增加自定义tag
     */
    @Override
    public void trackClickEvent(String pageName, JSONObject args, String tag) {
        // The caller's tag fills the keyCode slot and the tag slot gets "", so
        // trackClickEvent("buy", args, "home") builds with tag "" and keyCode "home".
        trackClickEvent(pageName, args, "", tag);
    }

    /**
     * 上报点击事件
     * @param pageName 事件名称
     * @param args Json自定义参数
     * @param tag 页面名称
     * @param keyCode 模块名
     */
    @Override
    public void trackClickEvent(final String pageName, final JSONObject args, final String tag, final String keyCode) {
        // Empty names are dropped before the process branch, so nothing is forwarded for them.
        if (!enabled) {
            return;
        }

        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            // Sent as a 2101 event, which trackEvent maps back to trackClickEvent with the tag and
            // keyCode. The receiver keeps the module only beside args, so null args go as {}.
            bundle.putInt("key_event_id", 2101);
            bundle.putString("key_arg1", pageName);
            bundle.putString("key_page", tag);
            bundle.putString("key_module", keyCode);
            bundle.putString("key_args", args == null ? "{}" : args.toString());
            // Report type 1 is the value trackEvent sends for any type other than IMMEDIATELY.
            bundle.putInt("key_report_type", 1);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EVENT");
            return;
        }

        Threads.getCommitClickPageExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Unlike trackClickEvent(String, JSONObject), this builds by page name, using the tag
                // and keyCode supplied.
                String traceInfo = PageTracker.getInstance().buildEvent(pageName, args, tag, keyCode);

                // 自定义日志读取失败
                if (TextUtils.isEmpty(traceInfo)) {
                    return;
                }
                // size判断一下
                if (!CommonUtils.isWithinSizeLimit(traceInfo)) {
                    return;
                }

                // Recorded with the same priority 0 and id 2101 as the other click paths, whatever
                // tag and keyCode were given.
                LogEntry logEntry = new LogEntry();
                logEntry.log = traceInfo;
                logEntry.priority = 0;
                logEntry.eventId = 2101;
                EventLogger.getInstance().recordEntry(logEntry);
            }
        });
    }

    /**
     * 上报自定义事件（通用）
     * @param eventInfo 目前支持Key-Value格式的自定义日志
     */
    @Override
    public void trackEvent(final UTEventInfo eventInfo) {
        // The process branch comes before the id check, so events with any eventId are forwarded
        // and only validated once they reach the main process.
        if (!enabled) {
            return;
        }

        if (eventInfo == null) {
            return;
        }

        final boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_event_id", eventInfo.eventId);
            bundle.putString("key_page", eventInfo.page);
            bundle.putString("key_arg1", eventInfo.arg1);
            bundle.putString("key_arg2", eventInfo.arg2);
            bundle.putString("key_arg3", eventInfo.arg3);
            bundle.putString("key_module", eventInfo.module);
            // Args travel as JSON text, or "" when null; the report type is flattened to 0 for
            // IMMEDIATELY and 1 for anything else.
            bundle.putString("key_args", eventInfo.args == null ? "" : eventInfo.args.toString());
            bundle.putString("key_localTimestamp", eventInfo.localTimestamp);
            bundle.putBoolean("key_success", eventInfo.success);
            bundle.putInt("key_report_type", eventInfo.type == ReportType.IMMEDIATELY ? 0 : 1);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EVENT");
            return;
        }

        // eventId如果合法的话,才能成功上报数据
        if (eventInfo.eventId <= 0) {
            return;
        }

        // For id 2101, arg1 becomes the event name and page becomes the tag, matching the
        // parameter order of trackClickEvent.
        if (eventInfo.eventId == 2101) {
            // 上报自定义日志
            trackClickEvent(eventInfo.arg1, eventInfo.args, eventInfo.page, eventInfo.module);
            return;
        } else if (eventInfo.eventId == 2001) {
            // Id 2001 is dropped here, as in commitEvent.
            return;
        } else if (eventInfo.eventId == 2201) {
           // 上报曝光事件
            sendExposureEvent(eventInfo.page, eventInfo.args, eventInfo.module, eventInfo.arg1, eventInfo.arg2, eventInfo.arg3);
            return;
        }

        //判断是否打底采样
        if (!Sampler.shouldSample(eventInfo)) {
            return;
        }

        // Priority is looked up from the event id and the current config on this thread and
        // captured, as in commitEvent.
        final int priority = ReportSettings.getEventPriority(String.valueOf(eventInfo.eventId), ConfigManager.getInstance().getConfig().utConfig);
        Threads.getCommitExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // eventInfo fields are read when the executor runs, not when trackEvent is called,
                // and module fills reserve2, which the commitEvent path does not set.
                String log = ReportBuilder.create()
                    .setEventId(String.valueOf(eventInfo.eventId))
                    .setPage(eventInfo.page)
                    .setArg1(eventInfo.arg1)
                    .setArg2(eventInfo.arg2)
                    .setArg3(eventInfo.arg3)
                    .setArgs(eventInfo.args)
                    .setReserve2(eventInfo.module)
                    .fillDeviceInfo()
                    .build(new PayloadFiller() {
                        @Override
                        public void fill(ReportPayload payload) {
                            if (TextUtils.isEmpty(eventInfo.localTimestamp)) {
                                return;
                            }

                            payload.localTimestamp = eventInfo.localTimestamp;
                        }
                    });

                // 上传字节数限制
                if (!CommonUtils.isWithinSizeLimit(log)) {
                    return;
                }

                // An IMMEDIATELY event gets priority 0; any other type keeps the configured value,
                // so a configured 3 stays 3.
                EventLogger.getInstance().recordEventWithPriority(
                    eventInfo.eventId,
                    log, eventInfo.type == ReportType.IMMEDIATELY ? 0 : priority);
            }
        });
    }

    /**
     * 结束埋点
     * @param pageName 页面名称
     */
    @Override
    public void trackPageEvent(String pageName) {
        // Delegates straight to the helper's leavePage with the fixed flags false and true; there
        // is no enabled or process branch here.
        com.jalnelix.android.lib.ut.helper.PageTracker.leavePage(pageName, false, true);
    }

    /**
     * 用户登入用户ID和手机号
     *
     * @param userId      用户ID
     * @param phoneNumber 手机号
     */
    @Override
    @Deprecated
    public void commitUserLogin(String userId, String phoneNumber) {
        // Outside the main process userId and phoneNumber go under ACTION_COMMIT_USER_LOGIN; in
        // the main process the helper's trackUserLogin is called on this thread.
        if (!enabled) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            bundle.putString("key_user_phone_number", phoneNumber);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGIN");
            return;
        }

        com.jalnelix.android.lib.ut.helper.PageTracker.trackUserLogin(userId, phoneNumber);
    }


    /**
     * 用户登入用户ID和手机号
     *
     * @param userId      用户ID
     * @param formatUserId 格式化userId
     * @param phoneNumber 手机号
     */
    public void commitUserLogin(String userId, String formatUserId, String phoneNumber) {
        // Same flow as the two-argument form, with formatUserId added to the Bundle and passed to
        // the helper's three-argument trackUserLogin.
        if (!enabled) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            bundle.putString("key_user_phone_number", phoneNumber);
            bundle.putString("key_format_user_id", formatUserId);
            // This uses the same action as the two-argument commitUserLogin, so the receiver tells
            // the two apart by whether key_format_user_id is present.
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGIN");
            return;
        }

        // 统计日志
        com.jalnelix.android.lib.ut.helper.PageTracker.trackUserLogin(userId, formatUserId, phoneNumber);
    }

    /**
     * 用户注册的用户ID和手机号
     *
     * @param userId      用户ID
     * @param phoneNumber 手机号
     */
    @Override
    @Deprecated
    public void commitUserRegister(String userId, String phoneNumber) {
        // Outside the main process the ids go under ACTION_COMMIT_USER_REGISTER; in the main
        // process the helper's trackUserRegister is called on this thread.
        if (!enabled) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            bundle.putString("key_user_phone_number", phoneNumber);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_REGISTER");
            return;
        }

        com.jalnelix.android.lib.ut.helper.PageTracker.trackUserRegister(userId, phoneNumber);
    }

    /**
     * 用户登出上报
     */
    @Override
    @Deprecated
    public void commitUserLogout() {
        if (!enabled) {
            return;
        }

        // The forwarded Bundle is empty, so the action alone names the call.
        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGOUT");
            return;
        }

        // 清空用户信息
        com.jalnelix.android.lib.ut.helper.PageTracker.resetSession();
    }

    /**
     * 上报捕获到的异常信息
     *
     * @param th 异常信息
     */
    @Override
    @Deprecated
    public void commitCrash(Throwable th) {
        if (!enabled) {
            return;
        }

        // Delegates with null properties; the overload checks enabled again.
        commitCrash(th, null);
    }

    /**
     * 上报捕获到的异常信息
     *
     * @param throwable 异常信息
     * @param properties 自定义参数
     */
    @Override
    @Deprecated
    public void commitCrash(final Throwable throwable, final HashMap<String, String> properties) {
        if (!enabled) {
            return;
        }

        // Throwable is Serializable, so the exception is put into the Bundle whole, together with
        // its properties map.
        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_throwable", throwable);
            bundle.putSerializable("key_properties", properties);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_CRASH");
            return;
        }

        // On the commit executor, properties become a JSONObject or stay null, buildExceptionEvent
        // makes the log, and recordEvent gets it with 1 as its first argument.
        Threads.getCommitExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String log;

                if (properties == null) {
                    log = EventBuilders.buildExceptionEvent(throwable, null);
                } else {
                    log = EventBuilders.buildExceptionEvent(throwable, new JSONObject(properties));
                }
                EventLogger.getInstance().recordEvent(1, log);
            }
        });
    }

    /**
     * @param channel 上报通道名称
     * @param isIgnore  是否忽略
     * @param properties 自定义参数
     * 推送消息到达上报
     */
    @Override
    @Deprecated
    public void commitPushArrive(String channel, boolean isIgnore, HashMap<String, String> properties) {
        if (!enabled) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_push_channel", channel);
            bundle.putBoolean("isIgnore", isIgnore);
            bundle.putSerializable("key_properties", properties);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_ARRIVE");
            return;
        }

        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(4002);
        // String.valueOf turns a null channel into the text "null" rather than dropping the event;
        // isIgnore goes in arg3 as "1" or "0".
        builder.setArg1(String.valueOf(channel));
        builder.setArg3(isIgnore ? "1" : "0");
        builder.setArgs(properties);
        // fastCommitEvent forces immediate reporting, so this event always gets priority 0.
        fastCommitEvent(builder);
    }

    /**
     * @param channel 消息通道标志位
     * @param args    自定义log参数
     * 推送消息展示请求上报
     */
    @Override
    @Deprecated
    public void commitPushDisplay(String channel, HashMap<String, String> args) {
        // Same shape as commitPushArrive with id 4003 and no arg3, and it also goes through
        // fastCommitEvent at priority 0.
        if (!enabled) {
            return;
        }
        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_push_channel", channel);
            bundle.putSerializable("key_properties", args);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_DISPLAY");
            return;
        }

        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(4003);
        builder.setArg1(String.valueOf(channel));
        builder.setArgs(args);
        fastCommitEvent(builder);
    }

    /**
     * @param channel 消息通道标志位
     * @param args    自定义log参数
     * 记录用户消息点击量
     */
    @Override
    @Deprecated
    public void commitPushOpen(String channel, HashMap<String, String> args) {
        // Same as commitPushDisplay apart from id 4004 and its action name.
        if (!enabled) {
            return;
        }
        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_push_channel", channel);
            bundle.putSerializable("key_properties", args);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_OPEN");
            return;
        }

        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setEventId(4004);
        builder.setArg1(String.valueOf(channel));
        builder.setArgs(args);
        fastCommitEvent(builder);
    }

    /**
     * @param pageName 页面名称
     * @param args    自定义log参数
     * 曝光上报
     */
    @Override
    @Deprecated
    public void commitExposure(String pageName, HashMap<String, String> args) {
        // Outside the main process the Bundle goes under ACTION_COMMIT_EXPOSURE, the action the
        // four-argument commitExposure also uses with key_module_name and key_arg1 added; locally
        // the helper gets an empty module and arg1.
        if (!enabled) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page_name", pageName);
            bundle.putSerializable("key_properties", args);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_EXPOSURE");
            return;
        }

        com.jalnelix.android.lib.ut.helper.PageTracker.sendPageEventWithMap(pageName, args, "", "");
    }

    @Override
    public void onActivityResume(Activity activity) {
        // This and the next three lifecycle hooks forward straight to the static helper
        // PageTracker with no enabled or process branch.
        com.jalnelix.android.lib.ut.helper.PageTracker.onActivityEnter(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        com.jalnelix.android.lib.ut.helper.PageTracker.onActivityLeave(activity);
    }

    @Override
    public void onFragmentResume(Fragment fragment) {
        com.jalnelix.android.lib.ut.helper.PageTracker.onFragmentEnter(fragment);
    }

    @Override
    public void onFragmentPause(Fragment fragment) {
        com.jalnelix.android.lib.ut.helper.PageTracker.onFragmentLeave(fragment);
    }

    /**
     * 曝光上报
     *
     * @param pageName 页面名称
     * @param args     自定义参数
     */
    @Override
    public void trackPageExpose(String pageName, HashMap<String, String> args) {
        // Same as commitExposure(pageName, args).
        commitExposure(pageName, args);
    }

    /**
     * 自定义额外参数上报
     *
     * @param args 自定义参数
     */
    @Override
    public void trackExposure(HashMap<String, String> args) {
        // The page name is read from the core PageTracker at call time and passed on as is, even
        // when empty.
        String currentPageName = PageTracker.getInstance().getCurrentPageName();
        commitExposure(currentPageName, args);
    }

    /**
     * 曝光上报
     *
     * @param pageName 页面名称
     * @param args     自定义参数
     * @param tag      标签
     */
    @Override
    public void trackExposure(String pageName, HashMap<String, String> args, String tag) {
        // The tag becomes the module and arg1 is "", so ("home", args, "banner") sends module
        // "banner" and an empty arg1.
        commitExposure(args, pageName, tag, "");
    }

    /**
     * 自定义额外参数上报
     *
     * @param args     自定义参数
     * @param pageName 页面名称
     * @param tag      标签
     */
    @Override
    public void trackExposure(HashMap<String, String> args, String pageName, String tag) {
        // This is the reverse of trackExposure(String, HashMap, String): the module is empty and
        // the tag becomes arg1.
        commitExposure(args, pageName, "", tag);
    }

    /**
     * 曝光上报
     *
     * @param args     自定义参数
     * @param pageName 页面名称
     * @param tag      标签
     * @param arg1     设置arg1
     */
    public void commitExposure(HashMap<String, String> args, String pageName, String tag, String arg1) {
        // In the main process the helper gets pageName and args, with the tag as module and arg1
        // last.
        if (!enabled) {
            return;
        }

        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page_name", pageName);
            bundle.putSerializable("key_properties", args);
            bundle.putString("key_module_name", tag);
            bundle.putString("key_arg1", arg1);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_COMMIT_EXPOSURE");
            return;
        }

        com.jalnelix.android.lib.ut.helper.PageTracker.sendPageEventWithMap(pageName, args, tag, arg1);
    }


    /**
     * 自定义额外参数上报
     *
     * @param args   自定义参数
     * @param keyCode 标签
     */
    @Override
    public void trackExposure(HashMap<String, String> args, String keyCode) {
        // Reaches trackExposure(String, HashMap, String), so keyCode becomes the module.
        String currentPageName = PageTracker.getInstance().getCurrentPageName();
        trackExposure(currentPageName, args, keyCode);
    }

    /**
     * Json格式曝光上报
     *
     * @param pageName 页面名称
     * @param args     json 自定义参数
     */
    @Override
    public void trackExposure(String pageName, JSONObject args) {
        // An empty tag means an empty module downstream.
        trackExposure(pageName, args, "");
    }

    /**
     * 自定义额外参数上报
     *
     * @param args json 自定义参数
     */
    @Override
    public void trackExposure(JSONObject args) {
        String currentPageName = PageTracker.getInstance().getCurrentPageName();
        // Uses the current page name and an empty tag.
        trackExposure(currentPageName, args, "");
    }

    /**
     * Json格式曝光上报
     *
     * @param pageName 页面名称
     * @param args     json 自定义参数
     * @param tag      标签
     */
    @Override
    public void trackExposure(String pageName, JSONObject args, String tag) {
        // Outside the main process the page goes under key_page and the tag under key_module_name;
        // locally the helper's sendPageEvent gets the tag as module and an empty arg1.
        if (!enabled) {
            return;
        }
        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page", pageName);
            bundle.putString("key_args", args == null ? "" : args.toString());
            bundle.putString("key_module_name", tag);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE");
            return;
        }
        com.jalnelix.android.lib.ut.helper.PageTracker.sendPageEvent(pageName, args, tag, "");
    }

    /**
     * Json格式曝光上报
     *
     * @param args json自定义参数
     * @param tag  标签
     */

    @Override
    public void trackExposure(JSONObject args, String tag) {
        String currentPageName = PageTracker.getInstance().getCurrentPageName();
        // Uses the current page name, with the tag ending up as the module.
        trackExposure(currentPageName, args, tag);
    }

    @Override
    public void trackExposure(JSONObject args, String pageName, String tag) {
        // Mirrors the HashMap version: the module is empty and the tag becomes arg1, so (args,
        // "home", "banner") sends arg1 "banner".
        trackExposure(args, pageName, "", tag);
    }

    /**
     * Like the other exposure entry points, this method reports nothing when tracking is disabled.
     */
    public void trackExposure(JSONObject args, String pageName, String module, String arg1) {
        if (!enabled) {
            return;
        }
        // Uses the ACTION_TRACK_EXPOSURE action that sendExposureEvent also sends, but with
        // key_page and key_module_name where that method uses key_page_name and key_module.
        boolean mainProcess = CommonUtils.isMainProcess(WDUT.getApplication());
        if (!mainProcess) {
            Bundle bundle = new Bundle();
            bundle.putString("key_page", pageName);
            bundle.putString("key_args", args == null ? "" : args.toString());
            bundle.putString("key_arg1", arg1);
            bundle.putString("key_module_name", module);
            IPCBroadcastHelper.sendBroadcast(bundle, "com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE");
            return;
        }

        com.jalnelix.android.lib.ut.helper.PageTracker.sendPageEvent(pageName, args, module, arg1);
    }

    /**
     * 用户登入
     *
     * @param userId      用户ID
     * @param phoneNumber 手机号
     */
    @Override
    public void trackUserLogin(String userId, String phoneNumber) {
        // This and each following track* method up to trackPushOpen delegate to the matching
        // commit* method, which holds the enabled and process checks.
        commitUserLogin(userId, phoneNumber);
    }


    @Override
    public void trackUserLogin(String userId, String formatUserId, String phoneNumber) {
        commitUserLogin(userId, formatUserId, phoneNumber);
    }

    /**
     * 用户注册
     *
     * @param userId      用户ID
     * @param phoneNumber 手机号
     */
    @Override
    public void trackUserRegister(String userId, String phoneNumber) {
        commitUserRegister(userId, phoneNumber);
    }

    /**
     * 用户登出上报
     */
    @Override
    public void trackUserLogout() {
        commitUserLogout();
    }

    /**
     * 上报捕获到的异常信息
     *
     * @param th 异常信息
     */
    @Override
    public void trackCrash(Throwable th) {
        commitCrash(th);
    }

    /**
     * 上报捕获到的异常信息
     *
     * @param throwable 异常信息
     * @param properties 自定义日志参数
     */
    @Override
    public void trackCrash(Throwable throwable, HashMap<String, String> properties) {
        commitCrash(throwable, properties);
    }

    /**
     * 推送消息到达上报
     *
     * @param channel 消息通道标志位
     * @param isIgnore  是否忽略
     * @param properties 自定义log参数
     */
    @Override
    public void trackPushArrive(String channel, boolean isIgnore, HashMap<String, String> properties) {
        commitPushArrive(channel, isIgnore, properties);
    }

    /**
     * 推送消息展示上报
     *
     * @param channel 消息通道标志位
     * @param args    自定义log参数
     */
    @Override
    public void trackPushDisplay(String channel, HashMap<String, String> args) {
        commitPushDisplay(channel, args);
    }

    /**
     * 推送消息打开上报
     *
     * @param channel 消息通道标志位
     * @param args    自定义log参数
     */
    @Override
    public void trackPushOpen(String channel, HashMap<String, String> args) {
        commitPushOpen(channel, args);
    }

    /**
     * 设置用户ID和格式化用户ID
     */
    @Override
    public void setUserInfo(String userId, String formatUserId) {
        // Written straight into the shared config, with no persistence and no process branch.
        ConfigManager.getInstance().getConfig().userId = userId;
        ConfigManager.getInstance().getConfig().formatUserId = formatUserId;
    }

    /**
     * 设置渠道
     */
    @Override
    public void setChannel(String value) {
        // Kept in the shared config and also saved to preferences under the key channel, unlike
        // the two-argument setUserInfo, which only updates memory.
        ConfigManager.getInstance().getConfig().channel = value;
        SharedPrefsUtils.putString(WDUT.getApplication(), "channel", value);
    }

    /**
     * 进行其他配置
     */
    @Override
    public void applyConfig(UTConfig utConfig) {
        // The config is stored even when null and replaces the previous one; only a non-null
        // config updates the two flags.
        ConfigManager.getInstance().getConfig().utConfig = utConfig;
        if (utConfig != null) {
            // Remote config overrides both flags, including any value set earlier by setEnabled or
            // setReportEnabled.
            this.enabled = utConfig.utEnabled;
            this.reportEnabled = utConfig.utReportEnabled;
        }
    }

    /**
     * 设置App Key
     */
    @Override
    public void setAppKey(String appKey) {
        ConfigManager.getInstance().getConfig().appKey = appKey;
    }

    /**
     * 获取App Key
     */
    @Override
    public String getAppKey() {
        return ConfigManager.getInstance().getConfig().appKey;
    }

    @Override
    public void setLocation(String lat, String lng) {
        // Both values are stored as given, with no parsing or range check.
        ConfigManager.getInstance().getConfig().latitude = lat;
        ConfigManager.getInstance().getConfig().longitude = lng;
    }

    @Override
    public void setUserPhone(String userId, String phone) {
        // These setUserPhone and setUserInfo overloads save through UserInfoManager, unlike the
        // two-argument setUserInfo, which writes the shared config.
        UserInfoManager.getInstance().saveUserPhone(userId, phone);
    }

    @Override
    public void setUserInfo(String userId, String formatUserId, String phone) {
        UserInfoManager.getInstance().saveUserFormatPhone(userId, formatUserId, phone);
    }


    @Override
    public void setUserInfo(String userId, String formatUserId, String phone, String shopId) {
        UserInfoManager.getInstance().saveUserAll(userId, formatUserId, phone, shopId);
    }

    /**
     * 绑定ACTIVITY页面
     */
    @Override
    public void bindActivityPage(Activity activity, String realPage) {
        // Keyed by the fully qualified class name, so every instance of the same Activity class
        // maps to realPage; a null activity throws NullPointerException.
        PageTracker.getInstance().putProperty(activity.getClass().getName(), realPage);
    }

    /**
     * 绑定Fragment页面
     */
    @Override
    public void bindFragmentPage(Fragment fragment, String realPage) {
        // Keyed by the fragment's class name, so all instances of one Fragment class share the
        // mapping.
        PageTracker.getInstance().putProperty(fragment.getClass().getName(), realPage);
    }

    /**
     * 指定类名对应的页面名称
     */
    @Override
    public void setPageName(String classKey, String pageName) {
        // Only an empty key is rejected; pageName is stored even when empty.
        if (TextUtils.isEmpty(classKey)) {
            return;
        }
        PageTracker.getInstance().putProperty(classKey, pageName);
    }

    /**
     * 增加页面黑名单
     */
    @Override
    public void addIgnoredClass(String className) {
        PageTracker.getInstance().addIgnoredClass(className);
    }

    /**
     * 运行时获取CUID
     */
    @Override
    public void getCuid(final CuidCallback callback) {
        // A null callback returns before any load starts. A cached id calls back at once on the
        // calling thread; otherwise the callback runs when DeviceIdManager reports
        // onDeviceIdLoaded.
        if (callback == null) {
            return;
        }
        final String cacheDeviceId = DeviceIdManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(cacheDeviceId)) {
            DeviceIdManager.getInstance().initWithCallback(WDUT.getApplication(), new DeviceIdCallback() {
                @Override
                public void onDeviceIdLoaded(String deviceId) {
                    callback.onCuid(deviceId);
                }
            });
        } else {
            callback.onCuid(cacheDeviceId);
        }
    }

    /**
     * 获取CUID，未缓存时触发加载
     */
    @Override
    public String getCuidSync() {
        // Starts a load with no callback when nothing is cached, then returns whatever getDeviceId
        // holds, which can still be empty if the load has not filled it yet.
        if (TextUtils.isEmpty(DeviceIdManager.getInstance().getDeviceId())) {
            DeviceIdManager.getInstance().initWithCallback(WDUT.getApplication(), null);
        }
        return DeviceIdManager.getInstance().getDeviceId();
    }


    /**
     * 运行后获取SUID
     */
    @Override
    public void getSuid(final SuidCallback callback) {
        if (callback == null) {
            return;
        }

        // A non-empty backup id wins; otherwise the CUID is passed on as the SUID, loading it
        // first if needed.
        String backupId = DeviceIdManager.getInstance().getBackupDeviceId();
        if (!TextUtils.isEmpty(backupId)) {
            callback.onSuid(backupId);
        } else {
            getCuid(new CuidCallback() {
                @Override
                public void onCuid(String cuid) {
                    callback.onSuid(cuid);
                }
            });
        }
    }

    /**
     * 获取SUID
     */
    @Override
    public String getSuidSync() {
        // Returns the backup id as is, without the CUID fallback that getSuid applies.
        return DeviceIdManager.getInstance().getBackupDeviceId();
    }

    @Override
    public String getOAID() {
        return DeviceIdManager.getInstance().getOaid();
    }

    /**
     * 获取Session信息
     */
    @Override
    public String getSessionId() {
        return SessionManager.getInstance().getSessionId();
    }


    /**
     * 获取当前页面名称
     */
    @Override
    public String getCurrentPageName() {
        return PageTracker.getInstance().getCurrentPageName();
    }

    @Override
    public Page getCurrentPage() {
        return PageTracker.getInstance().getCurrentPageCopy();
    }

    /**
     * 获取页面名称
     */
    @Override
    public String getActivityPageName(Activity activity) {
        return PageTracker.getInstance().resolveActivityName(activity);
    }


    /**
     * Fragment页面名称
     */
    @Override
    public String getFragmentPageName(Fragment fragment) {
        return PageTracker.getInstance().resolveFragmentName(fragment);
    }

    @Override
    public UTInfo getUTInfo() {
        // A new UTInfo is filled on each call, with patchVersion taking the value of
        // DeviceInfo.bizCode.
        UTInfo utInfo = new UTInfo();
        utInfo.appKey = DeviceInfo.appKey();
        utInfo.channel = DeviceInfo.channel();
        utInfo.latitude = DeviceInfo.latitude();
        utInfo.longitude = DeviceInfo.longitude();
        utInfo.patchVersion = DeviceInfo.bizCode();
        utInfo.userId = DeviceInfo.userId();
        utInfo.formatUserId = DeviceInfo.formatUserId();
        utInfo.phoneNumber = DeviceInfo.phoneNumber();
        return utInfo;
    }
}
