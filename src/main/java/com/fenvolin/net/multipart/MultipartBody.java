/*
 * Holds the ordered parts of one multipart request and a single random boundary. Each added part
 * is bound to that boundary. The Content-Type value is built from the same boundary at
 * construction, so the header and the written body agree.
 */
package com.fenvolin.net.multipart;

import java.util.LinkedList;

/**
 * 复合文本封装实现类
 *
 */
public class MultipartBody 
{
	private MultipartBoundary boundary = new MultipartBoundary();
	
	private String contentType;
	
	private LinkedList<MultipartPart> parts;
	
	public MultipartBody()
	{
		this.setContentType(
				"multipart/form-data; boundary=" + boundary.getBoundary());
	}
	
	/**
	 * 设置httpClient request头部的Content-Type参数
	 * @param contentType
	 */
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}
	
	/**
	 * 取得httpClient request头部的Content-Type参数
	 * @return Content-Type
	 */
	public String getContentType()
	{
		return this.contentType;
	}
	
	/**
	 * 取得添加的所有子参数
	 */
	public LinkedList<MultipartPart> getParts()
	{
		return parts;
	}
	
	/**
	 * 添加子参数
	 * @param part
	 */
	public MultipartBody addPart(MultipartPart part)
	{
		// Null parts are ignored. The list stays null until the first real part arrives, so
		// getParts returns null for an empty body.
		if(part == null)
		{
			return this;
		}
		
		// Binding builds the part's header, which its length and write methods need.
		part.setBoundary(boundary);
		if (parts == null)
		{
			parts = new LinkedList<MultipartPart>();
		}
		parts.add(part);
		
		return this;
	}
	
	/**
	 * 获得分界线
	 */
	public String getBoundary()
	{
		return boundary.getBoundary();
	}
	
	/**
	 * 获取结束的边界
	 */
	public byte[] getEndBoundaryBytes()
	{
		return boundary.getEndBoundaryBytes();
	}
}
