/*
 * Mirrors the status object of a response as a serializable bean. It is filled either field by
 * field through the setters or in one step from a ThorCode. The extra traceId field is left out of
 * toString.
 */
package com.jalnelix.android.lib.protocol.thor;

import java.io.Serializable;

/**
 * 接口返回的状态：响应中的 status 对象（code、subCode、message、description、data）
 */
public class ThorStatus implements Serializable {
    private int code;
    private int subCode;
    private String message;
    private String description;
    /**
     * Typed as Object so it can hold any payload; serializing a status fails if the object stored
     * here is not itself serializable.
     */
    private Object data;
    private String traceId;

    public ThorStatus() {
    }

    /**
     * Copies code, subCode, message and description from the given code; data and traceId stay
     * null until set.
     */
    public ThorStatus(ThorCode thorCode) {
        this.code = thorCode.getCode();
        this.subCode = thorCode.getSubCode();
        this.message = thorCode.getMessage();
        this.description = thorCode.getDescription();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        return "ThorStatus{code=" + code + ", subCode=" + subCode + ", message='" + message
                + "', description='" + description + "', data=" + data + '}';
    }
}
