package com.vellevik.live.publisher;

/**
 * <p>拉流播放器监听器</p>
 */
public interface OnPullStreamListener {
	/**
	 * 缓冲开始
	 */
	public abstract void onBufferingStart();

	/**
	 * 缓冲结束
	 */
	public abstract void onBufferingEnd();

	/**
	 * 播放进度
	 */
	public abstract void onPlayProgress(long pts);

	/**
	 * 播放错误
	 */
	public abstract void onPullStreamError(int errCode, String errMsg);

	/**
	 * 播放结束
	 */
	public abstract void onEofStream();

	/**
	 * 音/视频数据包信息
	 */
	public abstract void onGeneralInfo(long infoByte);
}
