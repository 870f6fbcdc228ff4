package com.peltevan.direct.library.net;

/**
 * Builds requests that report through the given callback: createRequest sends one call,
 * createBatchRequest sends a merged call.
 */
@kotlin.Metadata
public interface RequestFactory {


    /**
     * @param info       请求参数信息
     * @param callback   回调
     * @param useUIQueue
     * @return 单个请求
     */
    public <T> Request createRequest(RequestInfo info, NetCallbacks.Callback<T> callback, boolean useUIQueue);

    /**
     * @param info
     * @param callback
     * @param useUIQueue
     * @return 合并请求接口
     */
    public <T> Request createBatchRequest(RequestInfo info, NetCallbacks.Callback<T> callback, boolean useUIQueue);
}
