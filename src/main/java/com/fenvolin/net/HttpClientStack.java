/*
 * Runs a NetRequest through Apache HttpClient. performRequest records the body length, reports
 * large bodies to the monitor, builds a GET or POST, copies the request's header map, sets
 * timeouts and executes. Each call creates a fresh AndroidHttpClient with a user agent built from
 * the package and an optional proxy. Before that, it shuts down the previous client held in
 * httpClient, and release closes the last one.
 */
package com.fenvolin.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.net.request.NetRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HttpClientStack implements HttpStack {
	private Logger logger = NetUtils.getLogger();
	/**
	 * The request built by the most recent performRequest call.
	 */
	private HttpUriRequest currentRequest;
	private HttpClient httpClient;
	@Override
	public HttpResponse performRequest(NetRequest request) throws Exception {
		HttpEntity body = request.getBody();
		// The length is written as a request_length header on the NetRequest before the HTTP
		// request is built. A 600000-byte body exceeds 500000 and raises a request_tooLarge event
		// whose url property ends with the size.
		if(null != body){
			long contentLength = body.getContentLength();
			//设置请求的长度
		    request.setHeader("request_length", contentLength + "");
		    
		    //首先判断下是否应该上报报警信息
		    if(contentLength > 500000){
		        Map<String,String> properties = new HashMap<String,String>();
		        properties.put("url", request.getUrl()+"-[size:"+contentLength+"]");
		        AppMonitorAgaent.trackEvent("request_tooLarge", properties, true);
		    }
		}
		// buildRequest sets the content type and entity. The header map is applied afterwards with
		// setHeader, so a Content-Type entry in the map overwrites the one buildRequest added.
		currentRequest =  buildRequest(request, body);
		addHeaders(currentRequest, request.getParams());
        //http参数
		HttpParams params = currentRequest.getParams();
        //连接超时
		HttpConnectionParams.setConnectionTimeout(params, request.getPriority());
        //读取超时
		HttpConnectionParams.setSoTimeout(params, request.getPriority());
        //执行请求
		return createHttpClient().execute(currentRequest);

	}
	
    private static HttpUriRequest buildRequest(NetRequest request, HttpEntity body) {
        // Mode 0 gives a GET. Mode 1 gives a POST carrying the request's content type and, when
        // present, its body. Any other mode throws IllegalStateException.
        switch (request.getMode()) {
            case 0:
                return new HttpGet(request.getUrl());
            case 1:
                HttpPost postRequest = new HttpPost(request.getUrl());
                //如果是post请求，那么传入的是Content-type信息
                postRequest.addHeader("Content-Type", request.getContentType());
                attachEntity(postRequest, body);
                return postRequest;
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }
    private static void attachEntity(HttpEntityEnclosingRequestBase httpRequest,
                                     HttpEntity entity) {
        // A POST with no body is sent without an entity.
        if (entity == null) {
			return;
		}
        httpRequest.setEntity(entity);
    }

	private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
		if(null == headers){
			return;
		}
		Set<String> keys = headers.keySet();
		for (String key : keys) {
			httpRequest.setHeader(key, headers.get(key));
		}
	}

	/**
	 * 
	 * 获取HttpClient实例，设置userAgent和代理
	 */
	private HttpClient createHttpClient() {
		Context context = AppContext.getContext();
		
		// This fallback user agent is kept when there is no context or the package lookup throws.
		// Otherwise it becomes packageName/versionName, e.g. pkg/2.1.
		String UserAgent = "com.fenvolin.default/1";
		//PackageName/versionName
		if(null != context){
			//取userAgent这个头
			try {
					String packageName = context.getPackageName();
					PackageManager packageManager = context.getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
					UserAgent = packageName + "/" + packageInfo.versionName;					
			} catch (Exception e) {
				logger.errorThrowable("create user agent error", e);
			}
		}

		//如果是2.3以下使用的是HttpClient
		// The previous request's client, whose response is no longer read, is shut down here.
		release();
		HttpClient client = httpClient = AndroidHttpClient.newInstance(UserAgent);
		
		// 有代理时设置代理
		if (NetworkUtils.hasProxy(context)) {
			// The proxy host and port come from NetworkUtils and are set as the client's default
			// proxy route.
			HttpHost proxy = new HttpHost(NetworkUtils.getProxyHost(context),
					NetworkUtils.getProxyPort(context));
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return client;
	}

	@Override
	public void release() {
		if (httpClient != null) {
			// The field is set to null, so a second release does nothing.
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
}
