/*
 * Creates one random UUID boundary per instance. It precomputes the line that opens each part and
 * the line that closes the body, the closing one ending in "--" before CRLF.
 */
package com.fenvolin.net.multipart;

import java.util.UUID;

/**
 * 分界线对象
 *
 */
class MultipartBoundary 
{
	private String uuid = UUID.randomUUID().toString();
	private byte[] boundaryBytes = ("--" + uuid + "\r\n").getBytes();
	private byte[] endBoundaryBytes = ("--" + uuid + "--\r\n").getBytes();
	
	public MultipartBoundary()
	{}
	
	/**
	 * 获得分界线
	 */
	public String getBoundary()
	{
		return uuid;
	}
	
	/**
	 * 获取一般边界
	 */
	public byte[] getBoundaryBytes()
	{
		return boundaryBytes;
	}
	
	/**
	 * 获取结束的边界
	 */
	public byte[] getEndBoundaryBytes()
	{
		return endBoundaryBytes;
	}
}
