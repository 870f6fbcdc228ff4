package com.fenvolin.lib.monitor;

/**
 * One measured request: sizes in bytes, average time per attempt in milliseconds, and the callback
 * result (0 success, 1 failure).
 */
public class NetMonitorInfo {
	public String url;
	public long requestSize;
	public long responseSize;
	public int statusCode;
	public int result;
	public long consumeTime;

	@Override
	public String toString() {
		return "url:" + url + ",request:" + requestSize + ",response:" + responseSize + ",status:" + statusCode
				+ ",result:" + result + ",consume:" + consumeTime;
	}
}
