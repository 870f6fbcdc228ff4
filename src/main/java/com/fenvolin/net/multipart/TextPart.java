/*
 * Text form field. The string is encoded with the given charset (UTF-8 and text/plain by default)
 * and sent as a byte-array part whose header carries an 8bit transfer-encoding line.
 */
package com.fenvolin.net.multipart;

import java.io.UnsupportedEncodingException;

/**
 * 文本消息部分类
 *
 */
public class TextPart extends ByteArrayPart 
{
	/**
	 * 构造器
	 * 
	 * @param name
	 * @param content
	 */
	public TextPart(String name, String content)
	{
		this(name, content, "UTF-8", "text/plain");
	}
	
	/**
	 * 构造器
	 * 
	 * @param name
	 * @param content
	 */
	public TextPart(String name, String content, String charset, String contentType)
	{
		super(name, createContentDispositionHeader(content, charset), contentType);
	}
	
	/**
	 * 将内容按字符集转成字节
	 * 
	 * @param content
	 * @return
	 */
	public static byte[] createContentDispositionHeader(String content, String charset)
	{
		try
		{
			// An unsupported charset is logged and yields null content.
			return content.getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
			logger.errorThrowable("An exception occured when calling getBytes", e);
		}
		
		return null;
    }
	
	@Override
	public byte[] getFooter()
	{
		return BIT8_ENCODING_HEADER;
	}
}
