package com.jalnelix.android.lib.client.core;

import java.util.Map;

/**
 * Callback that receives each response's headers together with the request URL.
 */
public interface ResponseHeaderInterceptor {
    /**
     * 处理请求对应的响应头
     *
     * @param url          请求的URL
     * @param responseHead 响应头
     */
    void intercept(String url, Map<String, String> responseHead);

}
