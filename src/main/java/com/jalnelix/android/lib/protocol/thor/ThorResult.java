/*
 * Holds the outcome of a synchronous call: the response status plus the parsed result of type T.
 * Both stay null until set.
 */
package com.jalnelix.android.lib.protocol.thor;

/**
 * 接口同步调用的结果：状态和解析后的数据
 */
public class ThorResult<T> {
    private ThorStatus status;
    private T result;

    public ThorStatus getStatus() {
        return status;
    }

    public void setStatus(ThorStatus status) {
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
