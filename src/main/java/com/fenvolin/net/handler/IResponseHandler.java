package com.fenvolin.net.handler;

import com.fenvolin.net.NetUtils;
import com.fenvolin.net.ProgressPublisher;
import com.fenvolin.net.excepiton.RequestError;
import com.fenvolin.net.request.NetRequest;

import java.io.InputStream;
import java.io.Serializable;

import org.apache.http.Header;

public abstract class IResponseHandler<T> implements Serializable {
	
	/**
	 * Each handler instance gets its own redirect handler; replace it by overriding
	 * getRedirectHandler.
	 */
	private RedirectHandler mRedirectHandler = new DefaultRedirectHandler();

	/**
	 * http请求开始前调用
	 */
	public void onStart() {
		
    }
	
	/**
	 * 用户取消http请求时回调
	 */
	public abstract void onCancel();
	
	/**
	 * http请求完成后回调
	 */
	public void onFinish() {
		
    }
    
	/**
	 * 成功时回调，可在此方法中处理业务逻辑
	 * @param request
	 * @param statusCode 
	 * @param headers
	 * @param response
	 */
	public abstract void onSuccess(NetRequest request, int statusCode, Header[] headers, T response);
	
	/**
	 * 失败时回调，可在此方法中处理错误信息
	 * @param request
	 * @param statusCode 
	 * @param headers
	 * @param response
	 * @param error
	 */
	public abstract void onFailure(NetRequest request, int statusCode, Header[] headers, T response, Throwable error);
	
	/**
	 * 重试请求前回调
	 * @param error
	 */
	public void onRetry(RequestError error) {
		
	}
	
	/**
	 * 处理返回数据
	 * @param request
	 * @param headers
	 * @param responseBody
	 * @param total
	 * @param progress
	 */
	public abstract T parseResponse(NetRequest request, Header[] headers, InputStream responseBody, 
			int total, ProgressPublisher progress) throws Exception;
	
	/**
	 * 发布进度信息
	 * @param loadSize
	 * @param totalSize
	 */
	public void  publishProgress(final long loadSize, final long totalSize) {
		// Both progress callbacks run in the Runnable handed to NetUtils.runOnMainThread, not on the
		// calling thread.
		NetUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// An unknown or zero total reports 100 percent. Otherwise the multiply happens in
				// long, so 512 of 2048 bytes gives 25 without int overflow.
				onProgress(totalSize <= 0 ? 100 : (int)(loadSize * 100 / totalSize));
				onProgress(loadSize, totalSize);
			}
		});
	}
	
	/**
	 * 下载进度
	 * @param loadSize
	 * @param totalSize
	 */
	protected void onProgress(long loadSize, long totalSize) {
		
    }
	
	/**
	 * 下载进度
	 * @param progress 0~100
	 */
	protected void onProgress(int progress) {
		
    }
	
	/**
	 * 获取重定向处理器
	 */
	public RedirectHandler getRedirectHandler() {
		return mRedirectHandler;
	}
}
