/*
 * Bridge call outcomes as code and reason pairs: five shared constants cover the fixed cases, and
 * toJson writes one out as status_code and status_reason fields.
 */
package com.qualator.lib.wdjsbridge.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bridge 调用状态, 写入 bridgeParam.status
 */
public class Status {
    public static final Status OK = new Status(0, "ok");
    public static final Status ACTION_UNKNOWN = new Status(1, "action unknown");
    public static final Status PARAM_MISSING = new Status(2, "param missing");
    public static final Status UNSUPPORTED_FEATURE = new Status(3, "unsupported feature");
    public static final Status OTHER = new Status(-1, "fail");

    private final int code;
    private final String reason;

    private Status(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int code() {
        return code;
    }

    public String reason() {
        return reason;
    }

    /**
     * Builds a new Status from the given values and leaves the receiver, even a shared constant,
     * unchanged, so the caller must use the returned object.
     */
    public Status set(int code, String reason) {
        return new Status(code, reason);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("status_code", code);
        json.put("status_reason", reason);
        return json;
    }
}
