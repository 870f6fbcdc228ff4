/*
 * Immutable description of one tracked event, built through the nested TraceBuilder. The builder
 * gathers event id, page, three string arguments, an extensible argument map, a local timestamp, a
 * success flag and a report type, and build copies them into final fields. The page is resolved at
 * build time: the builder's page, else the current page from WDUT, else "Page_UT".
 */
package com.jalnelix.android.lib.ut.bean;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.core.ReportType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * @desc Trace info

 */

public class TraceInfo implements Serializable {
    public final int    eventId;
    public final String page;//方法时间所属的页面
    public final String arg1;
    public final String arg2;
    public final String arg3;
    public final HashMap<String, String> args;//可扩展的字段
    public final String localTimestamp;
    public final boolean failed;
    public final ReportType type;

    private TraceInfo(TraceBuilder builder) {
        eventId = builder.eventId;
        // WDUT.getCurrentPage() is called twice, once to test it and once to use it, so the value
        // used is whatever it returns on the second call.
        page = TextUtils.isEmpty(builder.page) ? (TextUtils.isEmpty(WDUT.getCurrentPage()) ? "Page_UT" : WDUT.getCurrentPage()) : builder.page;
        arg1 = builder.arg1;
        arg2 = builder.arg2;
        arg3 = builder.arg3;
        // Stores the builder's own map, not a copy, so setArgs calls on the same builder after
        // build also change the args of every TraceInfo already built from it.
        args = builder.args;
        localTimestamp = builder.localTimestamp;
        failed = builder.failed;
        type = builder.type;
    }

    public static class TraceBuilder implements Serializable{
        /**
         * -1 marks an event id that was never set.
         */
        private int    eventId        = -1;
        private String page;
        private String arg1;
        private String arg2;
        private String arg3;

        private HashMap<String,String> args = new HashMap<>();
        /**
         * Empty rather than null when no timestamp is given.
         */
        private String           localTimestamp = "";

        private boolean failed;

        /**
         * Events are batched unless setReportType chooses another type.
         */
        private ReportType type = ReportType.BATCH;

        public TraceBuilder setPage(String page) {
            this.page = page;
            return this;
        }

        public TraceBuilder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        /**
         * Merges instead of replacing: keys from each call are added, a repeated key takes the
         * latest value, and null is ignored. For example, {a=1} then {a=2, b=3} leaves {a=2, b=3}.
         */
        public TraceBuilder setArgs(HashMap<String, String> args) {
            if (args != null) {
                this.args.putAll(args);
            }
            return this;
        }

        public TraceBuilder setArg1(String arg1) {
            this.arg1 = arg1;
            return this;
        }

        public TraceBuilder setArg2(String arg2) {
            this.arg2 = arg2;
            return this;
        }

        public TraceBuilder setArg3(String arg3) {
            this.arg3 = arg3;
            return this;
        }

        public TraceBuilder setLocalTimestamp(String localTimestamp) {
            this.localTimestamp = localTimestamp;
            return this;
        }

        public TraceBuilder setReportType(ReportType type) {
            this.type = type;
            return this;
        }

        /**
         * Stored inverted; a builder that never calls this or setFailed builds a successful event,
         * because failed defaults to false.
         */
        public TraceBuilder setSuccess(boolean success) {
            this.failed = !success;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        @Deprecated
        public void setFailed(boolean failed) {
            this.failed = failed;
        }

        /**
         * Each call makes a new TraceInfo, but all of them share this builder's args map.
         */
        public TraceInfo build() {
            return new TraceInfo(this);
        }

        @Override
        public String toString() {
            return "TraceBuilder{" +
                    "eventId=" + eventId +
                    ", page='" + page + '\'' +
                    ", arg1='" + arg1 + '\'' +
                    ", arg2='" + arg2 + '\'' +
                    ", arg3='" + arg3 + '\'' +
                    ", args=" + args +
                    ", localTimestamp='" + localTimestamp + '\'' +
                    ", failed=" + failed +
                    ", type=" + type +
                    '}';
        }
    }
}
