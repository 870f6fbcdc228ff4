/*
 * Holds the data of one request for diagnostics. The package-private setters and
 * trackStart/trackEnd fill it, and the public ThorDiagnosticsContext getters read it back. Most
 * getters return the stored field as is. The trace id and TCP time are derived on each call from
 * the response headers, and the total time from the two tracked timestamps. toString lists every
 * field, including these derived values.
 */
package com.jalnelix.android.lib.protocol.thor;

import java.util.Map;

class ThorDiagnosticsContextImpl implements ThorDiagnosticsContext {

    //请求链接
    private String url;
    //请求标签
    private String tag;
    //请求开始时间
    private long startTrack;
    //请求结束时间
    private long endTrack;
    //请求header
    private Map<String, String> requestHeaders;
    //请求java对象
    private Object request;
    //请求对象参数
    private String requestJSON;
    //请求上下文
    private Map<String, Object> context;
    //请求上下文参数
    private String contextJSON;
    //请求时间戳
    private String timestamp;
    //响应header
    private Map<String, String> responseHeaders;
    //响应数据
    private String responseBody;
    //请求结果
    private ThorResult thorResult;
    //请求异常
    private ThorException thorException;
    //上报的参数
    private Map<String, String> monitorParams;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getTraceId() {
        // Looked up with the name as given in the stored response header map; null when no headers
        // were set or the header is absent.
        return getResponseHeader("x-trace-id");
    }

    @Override
    public long getTcpTime() {
        String xSentMills = getResponseHeader("x-sent-millis");
        String xReceivedMills = getResponseHeader("x-received-millis");

        // Missing or empty headers give 0 rather than an exception.
        if (xSentMills == null || xSentMills.length() <= 0
                || xReceivedMills == null || xReceivedMills.length() <= 0) {
            return 0;
        }

        long result = 0;
        try {
            // Example: x-received-millis "1700" and x-sent-millis "1200" give 500. A value that is
            // not a whole number, such as "12.5", throws NumberFormatException and the method
            // returns 0. The result is negative if the received value is the smaller one.
            result = Long.parseLong(xReceivedMills) - Long.parseLong(xSentMills);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return result;
    }

    @Override
    public long getTotalTime() {
        // Milliseconds between trackStart and trackEnd. It is meaningful only once both have been
        // called, in that order, since an unset field stays 0.
        return endTrack - startTrack;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public String getRequestHeader(String headerName) {
        // Null when no request headers were set; otherwise whatever the map holds for that name.
        return requestHeaders != null ? requestHeaders.get(headerName) : null;
    }

    @Override
    public Object getRequest() {
        return request;
    }

    @Override
    public String getRequestJSONString() {
        return requestJSON;
    }

    @Override
    public Map<String, Object> getContext() {
        return context;
    }

    @Override
    public String getContextJSONString() {
        return contextJSON;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public String getResponseHeader(String headerName) {
        return responseHeaders != null ? responseHeaders.get(headerName) : null;
    }

    @Override
    public String getResponseBody() {
        return responseBody;
    }

    @Override
    public <T> ThorResult<T> getThorResult() {
        // Returns the stored raw ThorResult, so the caller's type argument T is not checked here.
        return thorResult;
    }

    @Override
    public ThorException getThorException() {
        return thorException;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public Map<String, String> getMonitorParams() {
        return monitorParams;
    }

    void trackStart() {
        // Wall-clock milliseconds; getTotalTime subtracts this from the trackEnd value.
        startTrack = System.currentTimeMillis();
    }

    void trackEnd() {
        endTrack = System.currentTimeMillis();
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    void setRequest(Object request) {
        this.request = request;
    }

    void setRequestJSON(String requestJSON) {
        this.requestJSON = requestJSON;
    }

    void setContext(Map<String, Object> context) {
        this.context = context;
    }

    void setContextJSON(String contextJSON) {
        this.contextJSON = contextJSON;
    }

    void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    void setThorResult(ThorResult thorResult) {
        this.thorResult = thorResult;
    }

    void setThorException(ThorException thorException) {
        this.thorException = thorException;
    }

    void setMonitorParams(Map<String, String> monitorParams) {
        this.monitorParams = monitorParams;
    }

    @Override
    public String toString() {
        // Calls getTraceId, getTcpTime and getTotalTime, so printing also re-parses the timing
        // headers.
        return "ThorDiagnosticsContextImpl{" +
                "url='" + url + '\'' +
                ", tag='" + tag + '\'' +
                ", traceId='" + getTraceId() + '\'' +
                ", tcpTime='" + getTcpTime() + '\'' +
                ", totalTime='" + getTotalTime() + '\'' +
                ", requestHeaders=" + requestHeaders +
                ", request=" + request +
                ", requestJSON='" + requestJSON + '\'' +
                ", context=" + context +
                ", contextJSON='" + contextJSON + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", responseHeaders=" + responseHeaders +
                ", responseBody='" + responseBody + '\'' +
                ", thorResult=" + thorResult +
                ", thorException=" + thorException +
                ", monitorParams=" + monitorParams +
                '}';
    }
}
