/*
 * Immutable description of one tracking event, created only through its Builder. The Builder
 * supplies the defaults: event id -1, an empty args object, an empty timestamp and module, success
 * true and the BATCH report type. The constructor replaces a missing page with the current page,
 * or "Page_UT" if there is none. JSONObject is not Serializable, so args is transient and a string
 * copy is kept. On deserialization, readResolve rebuilds the event from that copy.
 */
package com.jalnelix.android.lib.ut.api;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.core.ReportType;
import com.jalnelix.android.lib.ut.util.CommonUtils;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UTEventInfo implements Serializable {
    public final int eventId;
    public final String page;
    public final String arg1;
    public final String arg2;
    public final String arg3;
    /**
     * Not serialized; readResolve restores it from argsJson. It is null only when the builder's
     * args was null.
     */
    public final transient JSONObject args;
    private final String argsJson;
    public final String localTimestamp;
    public final boolean success;
    public final ReportType type;
    public final String module;

    private UTEventInfo(Builder builder) {
        this.eventId = builder.eventId;
        String pageName = builder.page;
        // Example: a null or "" page while WDUT.getCurrentPage() returns "Home" gives "Home"; if
        // that is empty too, the page becomes "Page_UT".
        this.page = TextUtils.isEmpty(pageName) ? (TextUtils.isEmpty(WDUT.getCurrentPage()) ? "Page_UT" : WDUT.getCurrentPage()) : builder.page;
        this.arg1 = builder.arg1;
        this.arg2 = builder.arg2;
        this.arg3 = builder.arg3;
        this.args = builder.args;
        // This is a snapshot taken at build time. Later edits to the shared args object show up in
        // args but not in argsJson, so they are lost after serialization.
        this.argsJson = builder.args == null ? null : builder.args.toString();
        this.localTimestamp = builder.localTimestamp;
        this.success = builder.success;
        this.type = builder.type;
        this.module = builder.module;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Replaces the deserialized instance with a freshly built one, so that args is restored. The
     * page was already resolved to a non-empty value, so the constructor's fallback keeps it.
     * Malformed argsJson surfaces as InvalidObjectException.
     */
    private Object readResolve() throws ObjectStreamException {
        Builder b = newBuilder().setPage(page).setEventId(eventId).setModule(module).setArg1(arg1)
                .setArg2(arg2).setArg3(arg3).setReportType(type).setSuccess(success);
        // Assigned directly because setTimestamp only accepts a long and would reformat the stored
        // string.
        b.localTimestamp = localTimestamp;
        try {
            b.args = argsJson == null ? null : new JSONObject(argsJson);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
        return b.build();
    }

    public static class Builder implements Serializable {
        private int eventId = -1;
        private String page = null;
        private String arg1;
        private String arg2;
        private String arg3;
        private JSONObject args = new JSONObject(); // 使用空值JSONObject，避免在使用的时候再去做null判断
        private String localTimestamp = "";
        private boolean success = true;
        private ReportType type = ReportType.BATCH;
        private String module = "";

        public Builder setPage(String page) {
            this.page = page;
            return this;
        }

        public Builder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setModule(String module) {
            this.module = module;
            return this;
        }

        /**
         * A null object is ignored, so args keeps its previous non-null value.
         */
        public Builder setArgs(org.json.JSONObject args) {
            if (args == null) {
                return this;
            }
            this.args = args;
            return this;
        }

        /**
         * A null or empty map leaves the existing args untouched; otherwise the map is converted
         * with CommonUtils.mapToJson.
         */
        public Builder setArgs(Map<String, Object> param) {
            if (param != null && !param.isEmpty()) {
                this.args = CommonUtils.mapToJson(param);
            }
            return this;
        }

        public Builder setArg1(String arg1) {
            this.arg1 = arg1;
            return this;
        }

        public Builder setArg2(String arg2) {
            this.arg2 = arg2;
            return this;
        }

        public Builder setArg3(String arg3) {
            this.arg3 = arg3;
            return this;
        }

        /**
         * Stored as decimal text; if never set, it stays "".
         */
        public Builder setTimestamp(long timestamp) {
            this.localTimestamp = String.valueOf(timestamp);
            return this;
        }

        public Builder setReportType(ReportType type) {
            this.type = type;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public UTEventInfo build() {
            return new UTEventInfo(this);
        }
    }
}
