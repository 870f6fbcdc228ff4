package com.fenvolin.net.multipart;

/**
 * 进度监听器
 *
 */
public interface ProgressListener
{
	/**
	 * 有新数据发送时就回调该方法
	 * @param value 已经发送的数据量
	 * @param total 要发送的总数据量
	 */
	public void onProgress(long value, long total);
}
