package com.jalnelix.android.lib.protocol.thor;

import java.util.Map;

/**
 * 诊断数据
 */

public interface ThorDiagnosticsContext {
    /**
     * 请求的连接
     */
    String getUrl();

    /**
     * request标签
     */
    String getTag();


    /**
     * response中x-trace-id
     */
    String getTraceId();


    /**
     * 请求tcp耗时，获取方式：response中x-received-millis-x-sent-millis
     */
    long getTcpTime();

    /**
     * 请求总耗时
     */
    long getTotalTime();

    /**
     * request中header
     */
    Map<String, String> getRequestHeaders();

    /**
     * 根据header名取request中header值
     */
    String getRequestHeader(String headerName);

    /**
     * request请求java对象
     */
    Object getRequest();

    /**
     * request请求json参数
     */
    String getRequestJSONString();

    /**
     * request上下文数据
     */
    Map<String, Object> getContext();

    /**
     * context请求上下文json参数
     */
    String getContextJSONString();

    /**
     * 请求时间戳
     */
    String getTimestamp();


    /**
     * response中header
     */
    Map<String, String> getResponseHeaders();

    /**
     * 根据header名取response中header值
     */
    String getResponseHeader(String headerName);

    /**
     * response数据
     */
    String getResponseBody();

    /**
     * 请求结果
     */
    <T> ThorResult<T> getThorResult();

    /**
     * 请求异常
     */
    ThorException getThorException();

    /**
     * 扩展字段
     */
    Map<String, Object> getExtension();

    /**
     * 上报的参数
     */
    Map<String, String> getMonitorParams();
}
