/*
 * Holds the status of a successful Thor call in app terms. fromStatus copies the code, sub-code,
 * message, description and trace id out of a ThorStatus, and ApiCallback hands the result to
 * onResult.
 */
package com.peltevan.direct.library.network.response;

import com.jalnelix.android.lib.protocol.thor.ThorStatus;

public class ApiStatus {

    private int code;
    private String message;
    private String description;
    private int subCode;
    private String traceId;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    /**
     * The trace id is the only value with a getter; the other four can be set but not read from
     * outside.
     */
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public static ApiStatus fromStatus(ThorStatus status) {
        ApiStatus apiStatus = new ApiStatus();
        apiStatus.setTraceId(status.getTraceId());
        apiStatus.setCode(status.getCode());
        apiStatus.setSubCode(status.getSubCode());
        apiStatus.setMessage(status.getMessage());
        apiStatus.setDescription(status.getDescription());
        return apiStatus;
    }

    /**
     * The trace id is left out of this string, so a logged status shows only code, message,
     * description and sub-code.
     */
    @Override
    public String toString() {
        return "ApiStatus{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", description='" + description + '\'' +
                ", subCode=" + subCode +
                '}';
    }
}
