/*
 * Supplies the RequestFactory that callers use to create single and batch network requests.
 */
package com.peltevan.direct.library.net;

@kotlin.Metadata
public interface ClientProvider {

    /**
     * @return 获取单个请求处理器
     */
    public RequestFactory getRequestFactory();
}
