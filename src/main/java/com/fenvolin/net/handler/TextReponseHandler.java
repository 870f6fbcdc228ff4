/*
 * Turns the response body bytes into a String in a chosen charset, UTF-8 by default, and passes it
 * to string-based success and failure callbacks. The success callback is abstract; the failure one
 * does nothing unless overridden.
 */
package com.fenvolin.net.handler;

import com.fenvolin.net.request.NetRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class TextReponseHandler extends DefaultResponseHandler {
	
	protected static final String DEFAULT_CHARSET = "UTF-8";
	
	private String mCharset;

	public TextReponseHandler() {
		this(DEFAULT_CHARSET);
	}
	
	public TextReponseHandler(String charset) {
		mCharset = charset;
	}
	
	public String getCharset() {
		return mCharset;
	}
	
	@Override
	public final void onSuccess(NetRequest request, int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(request,statusCode, headers, getResponseString(responseBody, mCharset));
	}

	/**
	 * 成功时回调，可在此方法中处理业务逻辑
	 * @param statusCode
	 * @param headers
	 * @param responseString
	 */
	public abstract void onSuccess(NetRequest request,int statusCode, Header[] headers, String responseString);
	
	
	@Override
	public final void onFailure(NetRequest request,int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// This header is set only on the failure path; the success path leaves it unset.
		request.setHeader("request_result","1");
		onFailure(request,statusCode, headers, getResponseString(responseBody, mCharset), error);
	}
	
	private String getResponseString(byte[] responseBody, String charset) {
		String result = null;
		// A null body gives a null string, and an unknown charset name is logged and also gives
		// null, so both callbacks must accept null.
		if (responseBody != null) {
			try {
				result = new String(responseBody, charset);
			} catch (UnsupportedEncodingException e) {
				logger.d("Encoding response into string failed");
				return null;
			}
		}
		return result;
	}
	
	/**
	 * 失败时回调，可在此方法中处理错误信息
	 * @param request
	 * @param statusCode
	 * @param headers
	 * @param responseString
	 * @param error
	 */
	public void onFailure(NetRequest request,int statusCode, Header[] headers, String responseString, Throwable error) {
		
	}
}
