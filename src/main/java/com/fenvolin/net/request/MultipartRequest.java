/*
 * POST request whose body is a multipart form. getBody adds the request's parameter map as text
 * parts once, wraps the body in a MultipartEntity and attaches the progress listener. The
 * Content-Type is taken from the body, so its boundary matches the one written.
 */
package com.fenvolin.net.request;

import android.content.Context;

import com.fenvolin.net.multipart.MultipartBody;
import com.fenvolin.net.multipart.MultipartEntity;
import com.fenvolin.net.multipart.ProgressListener;
import com.fenvolin.net.multipart.TextPart;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * multipart表单请求
 *
 */
public class MultipartRequest extends RequestBase 
{
	private ProgressListener progressListener;
	private MultipartBody multipartBody = null;
	private boolean paramsAdded = false;
	
	public MultipartRequest(Context context, String url, MultipartBody multipartBody)
	{
		// Method 1 keeps RequestBase from appending the parameters to the URL, since getUrl only
		// builds a query in mode 0.
		super(context, 1, url);
		this.multipartBody = multipartBody;
	}

	@Override
	public HttpEntity getBody()
	{
		if(multipartBody == null)
		{
			multipartBody = new MultipartBody();
		}
		
		Map<String, String> headers = this.getHeaders();
		if(headers != null && !paramsAdded)
		{
			// The flag keeps repeated getBody calls from adding the same text parts to the shared
			// body again.
			paramsAdded = true;
			for(Map.Entry<String, String> header : headers.entrySet())
			{
				multipartBody.addPart(new TextPart(header.getKey(), header.getValue()));
			}
		}
		
		MultipartEntity entity = new MultipartEntity(multipartBody);
		entity.setProgressListener(progressListener);
		return entity;
	}
	
	/**
	 * 内容请求类型
	 */
	@Override
	public String getContentType()
	{
		if(this.multipartBody != null)
		{
			return multipartBody.getContentType();
		}
		
		return super.getContentType();
	}
	
	/**
	 * 添加数据更新监听器
	 * @param listener
	 */
	public void setProgressListener(ProgressListener listener)
	{
		this.progressListener = listener;
	}
	
	@Override
	public String getEncoding() 
	{
		// The identity string is this instance's sequence number, so separate MultipartRequest
		// objects do not compare equal.
		return "" + getRetryCount();
	}
}
