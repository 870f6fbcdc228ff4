/*
 * Retry decision for requests through RequestListener: retry returns normally to allow another
 * attempt and throws the given error to stop. Only TimeoutError is retried. Each timeout raises
 * the count and doubles the stored timeout. Retrying ends when the count passes the maximum or no
 * network is active. The defaults are 15000 ms and zero retries.
 */
package com.fenvolin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolin.net.excepiton.RequestError;
import com.fenvolin.net.excepiton.TimeoutError;
import com.fenvolin.net.request.NetRequest;

/**
 * 提供给业务层以实现自定义的超时重传逻辑
 */
public class DefaultRetryPolicy  implements RequestListener {
    
	public DefaultRetryPolicy(){
		this(1000*15, 0);
	}
	public DefaultRetryPolicy(int requestTimeout){
		this(requestTimeout, 0);
	}
	public DefaultRetryPolicy(int requestTimeout, int max) {
		maxRetries = max;
		this.requestTimeout = requestTimeout;
	}

	/** 当前的请求超时毫秒数 */
	private int requestTimeout;
	/** 最大重传数 */
	private final int maxRetries;
	/** 当前重传次数 */
	private int retryCount;

	/**
	 * 超时重传次数
	 */
	private int getRetryCount() {
		return retryCount;
	}

	/**
	 * 当超时的时候重传数据
	 */
	@Override
	public void retry(NetRequest request, RequestError error) throws RequestError {
		
        if (!(error instanceof TimeoutError)) {
           //不是超时异常直接抛出异常
            throw error;
        }
        
		// The count is raised before the limit test. With max 2, the first two timeouts return and
		// the third throws. With the default max 0, the first timeout throws. The stored timeout
		// goes 15000, 30000, 60000.
		retryCount++;
		requestTimeout *= 2;

		// 重传次数超过最大重传数或当前网络不可用的时候，无需再进行重传
		if( getRetryCount() > maxRetries || !isNetworkAvailable() ){
			//抛出最初始的异常
			throw error;
		}
		
	}

	/**
	 * 当前网络是否可用
	 */
	private static boolean isNetworkAvailable() {
		
		Context ctx = AppContext.getContext();
		if( null == ctx ){
			//没有context时视为网络可用
			return true;
		}
		
		ConnectivityManager connectMgr =
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if( null == info ){
			return false;
		}
		// A network that is either available or connected counts as usable. A missing active
		// network does not.
		if(info.isAvailable() || info.isConnected()){
			return true;
		}
		return false;
	}
	@Override
	public void onPreExecute(NetRequest request) {
	}
}
