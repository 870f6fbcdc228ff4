package com.peltevan.direct.library.network;

/**
 * 请求异常接口，描述此次api的异常数据模型
 */
public interface ApiError {

    /**
     * @return 错误码
     */
    public int getCode();

    /**
     * Check if the request was successful.
     *
     * @return True if the request was successful, false otherwise.
     */
    @Deprecated
    boolean isSuccess();

    /**
     * @return 错误信息
     */
    public String getMessage();

    /**
     * @return 错误详细信息
     */
    public String getDetail();
}
