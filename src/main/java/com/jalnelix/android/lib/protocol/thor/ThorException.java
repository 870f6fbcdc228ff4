/*
 * A gateway failure carrying a code, sub-code, message, description and optional data. The
 * ThorCode constructors serve client-side failures and the ThorStatus one serves a server answer;
 * the short constructors all end in the six-argument one.
 */
package com.jalnelix.android.lib.protocol.thor;

/**
 * 接口请求出错：网络、参数、解析错误（{@link ThorCode}）或服务端返回的非 0 状态
 */
public class ThorException extends Exception {
    private int code;
    private int subCode;
    private String description;
    private Object data;

    public ThorException(ThorCode thorCode) {
        this(thorCode, null);
    }

    public ThorException(ThorCode thorCode, Throwable cause) {
        // ThorCode failures never carry data.
        this(thorCode.getCode(), thorCode.getSubCode(), thorCode.getMessage(), thorCode.getDescription(), null, cause);
    }

    public ThorException(ThorStatus status) {
        // A server answer brings its data but no cause.
        this(status.getCode(), status.getSubCode(), status.getMessage(), status.getDescription(), status.getData(), null);
    }

    public ThorException(int code, int subCode, String message, String description, Object data, Throwable cause) {
        // The message goes to Throwable, so getMessage returns it.
        super(message, cause);
        this.code = code;
        this.subCode = subCode;
        this.description = description;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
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

    /**
     * IO 类错误码（-1000 到 -1099）表示网络出错
     */
    public boolean isNetworkError() {
        // Covers IO_ERROR's own code and the 99 codes below it; the code exactly 100 below is
        // outside the range.
        return code <= ThorCode.IO_ERROR.getCode() && code > ThorCode.IO_ERROR.getCode() - 100;
    }

    @Override
    public String toString() {
        // Leaves out data and cause.
        return "ThorException{code=" + code + ", subCode=" + subCode + ", message='" + getMessage()
                + "', description='" + description + "'}";
    }
}
