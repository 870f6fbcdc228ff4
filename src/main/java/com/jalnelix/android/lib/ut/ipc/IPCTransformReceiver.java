/*
 * Receiving end of the broadcast relay. onReceive matches the Intent action, rebuilds the
 * arguments of one WDUT call from the extras, and makes that call in this process. The extra key
 * names must match what the sending side put into the Bundle. The track actions carry plain
 * strings and are rebuilt into a UTEventInfo through its Builder. The commit actions cast
 * Serializable extras (maps, Page, TraceInfo.TraceBuilder, Throwable) and hand them on as they
 * are. An action with no matching branch is ignored.
 */
package com.jalnelix.android.lib.ut.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.ReportType;

import java.util.HashMap;

import org.json.JSONObject;

public class IPCTransformReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When key_properties is missing or is not valid JSON, the JSONObject constructor throws.
        // The catch then records the click with the value alone.
        if ("com.jalnelix.android.lib.ut.ACTION_TRACK_CLICK_EVENT".equals(action)) {//点击事件监听
            String argsValue = intent.getStringExtra("key_value");
            String argsProperties = intent.getStringExtra("key_properties");
            try {
                JSONObject args = new JSONObject(argsProperties);
                WDUT.trackClickEvent(argsValue, args);
            } catch (Exception e) {
                WDUT.trackClickEvent(argsValue);
            }
        } else if ("com.jalnelix.android.lib.ut.ACTION_TRACK_EVENT".equals(action)) {
            // An absent event id arrives as -1.
            int eventId = intent.getIntExtra("key_event_id", -1);
            String argsPage = intent.getStringExtra("key_page");
            String argsArg1 = intent.getStringExtra("key_arg1");
            String argsArg2 = intent.getStringExtra("key_arg2");
            String argsArg3 = intent.getStringExtra("key_arg3");
            String argsModule = intent.getStringExtra("key_module");
            String argsJson = intent.getStringExtra("key_args");
            String localTimeStamp = intent.getStringExtra("key_localTimestamp");
            // success defaults to true when absent. reportType defaults to 0.
            boolean success = intent.getBooleanExtra("key_success", true);
            int reportType = intent.getIntExtra("key_report_type", 0);
            UTEventInfo.Builder builder = new UTEventInfo.Builder().setEventId(eventId);
            if (!TextUtils.isEmpty(argsPage)) {
                builder.setPage(argsPage);
            }
            if (!TextUtils.isEmpty(argsArg1)) {
                builder.setArg1(argsArg1);
            }
            if (!TextUtils.isEmpty(argsArg2)) {
                builder.setArg2(argsArg2);
            }
            if (!TextUtils.isEmpty(argsArg3)) {
                builder.setArg3(argsArg3);
            }
            // The module is only applied when key_args is non-empty, so a module sent without args
            // is lost. With invalid JSON, for example "{bad", setModule has already run when
            // setArgs fails, so the event keeps the module but carries no args.
            if (!TextUtils.isEmpty(argsJson)) {
                try {
                    builder.setModule(argsModule);
                    builder.setArgs(new JSONObject(argsJson));
                } catch (Exception e) {
                }
            }
            try {
                // The timestamp travels as a string. A value such as "abc" makes Long.parseLong
                // throw, the error is swallowed, and no timestamp is set here.
                if (!TextUtils.isEmpty(localTimeStamp)) {
                    builder.setTimestamp(Long.parseLong(localTimeStamp));
                }
            } catch (Exception e) {

            }
            builder.setSuccess(success);
            // Only 0 maps to IMMEDIATELY, and an absent extra also gives 0. Any other value, for
            // example 1 or -1, becomes BATCH.
            builder.setReportType(reportType == 0 ? ReportType.IMMEDIATELY : ReportType.BATCH);
            WDUT.trackEvent(builder.build());
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_CLICK_EVENT".equals(action)) {//点击事件监听
            String argsValue = intent.getStringExtra("key_value");
            // Missing extras come back as null and are passed to WDUT as null. The casts assume
            // the sender put exactly these types in.
            HashMap<String, String> properties = (HashMap<String, String>) intent.getSerializableExtra("key_properties");
            Page page = (Page) intent.getSerializableExtra("key_page");
            WDUT.commitClickEvent(argsValue, properties, page);
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_EVENT".equals(action)) {
            // COMMIT_EVENT and FAST_COMMIT_EVENT read the same extra and differ only in the WDUT
            // method they call.
            TraceInfo.TraceBuilder traceBuilder = (TraceInfo.TraceBuilder) intent.getSerializableExtra("key_trace_info");
            WDUT.commitEvent(traceBuilder);
        } else if ("com.jalnelix.android.lib.ut.ACTION_FAST_COMMIT_EVENT".equals(action)) {
            TraceInfo.TraceBuilder traceBuilder = (TraceInfo.TraceBuilder) intent.getSerializableExtra("key_trace_info");
            WDUT.fastCommitEvent(traceBuilder);
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGIN".equals(action)) {//提交登录
            String argsUserId = intent.getStringExtra("key_user_id");
            String userPhone = intent.getStringExtra("key_user_phone_number");
            String fmtUserId = intent.getStringExtra("key_format_user_id");
            // The argument order is user id, formatted id, phone, which differs from the order the
            // extras are read.
            WDUT.commitUserLogin(argsUserId, fmtUserId, userPhone);
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_REGISTER".equals(action)) {//提交注册
            String argsUserId = intent.getStringExtra("key_user_id");
            String userPhone = intent.getStringExtra("key_user_phone_number");
            WDUT.commitUserRegister(argsUserId, userPhone);
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_USER_LOGOUT".equals(action)) {//提交登出
            // Logout carries no extras.
            WDUT.commitUserLogout();
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_CRASH".equals(action)) {//提交crash
            // This is the only branch that catches Throwable. A failure to read the Throwable or
            // map extras, or inside commitCrash, is dropped without reporting.
            try {
                Throwable throwable = (Throwable) intent.getSerializableExtra("key_throwable");
                HashMap<String, String> properties = (HashMap<String, String>) intent.getSerializableExtra("key_properties");
                WDUT.commitCrash(throwable, properties);
            } catch (Throwable e) {
            }
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_ARRIVE".equals(action)) {
            String pushChannel = intent.getStringExtra("key_push_channel");
            // This key has no key_ prefix, unlike the others, and it defaults to false when
            // absent.
            boolean isIgnore = intent.getBooleanExtra("isIgnore", false);
            WDUT.commitPushArrive(pushChannel, isIgnore, (HashMap<String, String>) intent.getSerializableExtra("key_properties"));
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_DISPLAY".equals(action)) {
            String pushChannel = intent.getStringExtra("key_push_channel");
            WDUT.commitPushDisplay(pushChannel, (HashMap<String, String>) intent.getSerializableExtra("key_properties"));
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_PUSH_OPEN".equals(action)) {
            String pushChannel = intent.getStringExtra("key_push_channel");
            WDUT.commitPushOpen(pushChannel, (HashMap<String, String>) intent.getSerializableExtra("key_properties"));
        } else if ("com.jalnelix.android.lib.ut.ACTION_COMMIT_EXPOSURE".equals(action)) {
            String pageName = intent.getStringExtra("key_page_name");
            // COMMIT_EXPOSURE goes to trackExposure with the page name, the properties map and
            // key_module_name, without building a UTEventInfo.
            WDUT.trackExposure(pageName, (HashMap<String, String>) intent.getSerializableExtra("key_properties"), intent.getStringExtra("key_module_name"));
        } else if ("com.jalnelix.android.lib.ut.ACTION_TRACK_EXPOSURE".equals(action)) {
            String argsPage = intent.getStringExtra("key_page");
            String argsModuleName = intent.getStringExtra("key_module_name");
            String argsJson = intent.getStringExtra("key_args");
            String argsArg1 = intent.getStringExtra("key_arg1");
            String argsArg2 = intent.getStringExtra("key_arg2");
            String argsArg3 = intent.getStringExtra("key_arg3");

            // Uses a fixed event id and the same optional page and arg fields as TRACK_EVENT.
            // Timestamp, success and report type are not set here, so the builder keeps its own
            // values for them.
            UTEventInfo.Builder builder = new UTEventInfo.Builder().setEventId(2201);
            if (!TextUtils.isEmpty(argsPage)) {
                builder.setPage(argsPage);
            }
            if (!TextUtils.isEmpty(argsArg1)) {
                builder.setArg1(argsArg1);
            }
            if (!TextUtils.isEmpty(argsArg2)) {
                builder.setArg2(argsArg2);
            }
            if (!TextUtils.isEmpty(argsArg3)) {
                builder.setArg3(argsArg3);
            }
            // Same module rule as in TRACK_EVENT: the module only counts when key_args is
            // non-empty, and it is kept even if the JSON fails to parse.
            if (!TextUtils.isEmpty(argsJson)) {
                try {
                    builder.setModule(argsModuleName);
                    builder.setArgs(new JSONObject(argsJson));
                } catch (Exception e) {
                }
            }
            WDUT.trackEvent(builder.build());
        }
    }
}
