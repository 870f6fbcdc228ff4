package com.jalnelix.android.lib.wdaccount.core.model;

/**
 * Failure of an account request: the gateway's status code, its message (which may carry data
 * such as a session or control info) and the description shown to the user.
 */
public class ACException extends Exception {
    private int code;
    private String message;
    private String description;
    private Object data;

    public ACException() {
    }

    public ACException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ACException(int code, String message, String description) {
        this(code, message);
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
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

    /**
     * Data of the failed status, such as the session of a slide captcha.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
