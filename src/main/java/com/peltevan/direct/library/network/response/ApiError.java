/*
 * Holds a failed call's code, sub-code, message, description and payload as a plain bean, filled
 * either through its setters or in one step by fromException.
 */
package com.peltevan.direct.library.network.response;

import com.jalnelix.android.lib.protocol.thor.ThorException;

public class ApiError {

    private int code;
    private int subCode;
    private String message;
    private String description;
    private Object data;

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

    /**
     * Copies all five values from the exception into a new instance. The argument must be
     * non-null, because each of its getters is called directly.
     */
    public static ApiError fromException(ThorException error) {
        ApiError apiError = new ApiError();
        apiError.setCode(error.getCode());
        apiError.setSubCode(error.getSubCode());
        apiError.setMessage(error.getMessage());
        apiError.setDescription(error.getDescription());
        apiError.setData(error.getData());
        return apiError;
    }

    /**
     * Prints every field except data, so a payload object never shows up in logs built from this
     * string.
     */
    @Override
    public String toString() {
        return "ApiError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", message='" + message + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
