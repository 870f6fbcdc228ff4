/*
 * Plain request description with public fields for method, URL, query params, headers, body,
 * flags, tag and expected response type.
 */
package com.peltevan.direct.library.network.response;

import java.lang.reflect.Type;
import java.util.Map;

public class ApiRequest {

    public String method;
    public String url;
    public Map<String, String> params;
    public Map<String, String> headers;
    public Object body;
    public boolean async;
    public boolean showLoading;
    public boolean useCache;
    public String tag;
    public Type responseType;

}
