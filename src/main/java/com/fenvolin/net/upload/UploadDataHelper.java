/*
 * Groups the upload policy choice and the hook that supplies a file's bytes before upload.
 */
package com.fenvolin.net.upload;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.File;

/**
 * 数据上传辅助类
 */
public class UploadDataHelper {
	private static final Logger logger = LoggerFactory.getLogger("upload");

	/**
	 * 文件处理器
	 */
	public interface FileBytesProvider {
		/**
		 * UploadDataTask writes the returned bytes to a cache file; null or empty bytes make the
		 * task fail as file not found.
		 */
		byte[] readBytes(File file);
	}
	
	/**
	 * 上传策略
	 */
	public enum UploadPolicy {
		WHOLE, // 整个文件作为一块上传
		BLOCK // 将文件分块，一块一块上传
	}	 

}
