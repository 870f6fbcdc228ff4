/*
 * Contract a request offers to the network layer: URL, mode, encoding, body, content type,
 * timeout, retries, priority and callback, plus writable headers.
 */
package com.fenvolin.net.request;

import com.fenvolin.net.RequestListener;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 网络请求统一接口规范NetRequest.java
 */
public interface NetRequest {
	public void setTag(String tagId);

	public void setRetryLimit(int retryLimit);
	
	/**
	 * DefaultResponseHandler writes response_length and dealwith_time through this method after
	 * reading the body.
	 */
	public void setHeader(String key, String value);

	public String getHeader(String key);

	public int getMode();

	public String getUrl();

	public String getEncoding();

	public boolean isGzipEnabled();

	public String getUserAgent();

	public String getContentType();

	public HttpEntity getBody();

	public int getPriority();

	public int getTimeout();

	public int getRetryCount();

	public RequestListener getCallback();

	public Map<String, String> getParams();
}
