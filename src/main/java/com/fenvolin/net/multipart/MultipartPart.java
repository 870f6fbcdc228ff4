/*
 * Base for one section of a multipart body. Once a boundary is set, it builds and caches the
 * header block: the boundary line, Content-Disposition, Content-Type, the transfer-encoding line
 * chosen by the subclass through getFooter, and a blank line. writeTo emits that header followed
 * by the subclass body. Subclasses report a length that includes this header and their trailing
 * CRLF, and call notifyProgress while writing.
 */
package com.fenvolin.net.multipart;

import com.fenvolin.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class MultipartPart
{
	protected static final Logger logger = Logger.getLogger("kdnet");
	public static final byte[] CRLF = "\r\n".getBytes();
	public static final byte[] BINARY_ENCODING_HEADER = ("Content-Transfer-Encoding: binary\r\n").getBytes();
	public static final byte[] BIT8_ENCODING_HEADER = ("Content-Transfer-Encoding: 8bit\r\n").getBytes();
	
	private byte[] header;
	private MultipartBoundary boundary;
	private ProgressListener listener;
	
	private String name;
	private String fileName;
	private String contentType;
	
	protected MultipartPart(String name, String fileName, String contentType)
	{
		this.name = name;
		this.fileName = fileName;
		this.contentType = contentType;
	}
	
	/**
	 * 获得头部的长度
	 */
	public int getHeaderLength()
	{
		// Valid only after setBoundary; until then header is null.
		return header.length;
	}
	
	/**
	 * 设置对应的分界线
	 * @param boundary
	 */
	public void setBoundary(MultipartBoundary boundary)
	{
		this.boundary = boundary;
		// The header is built here, so the name, file name, content type and the subclass's
		// getFooter must already be usable.
		this.header = createHeader();
	}
	
	/**
	 * 获取当前部分的大小
	 */
	public abstract long getContentLength() throws IOException;
	
	/**
	 * 获取传输编码头部
	 */
	public abstract byte[] getFooter();
	
	/**
	 * 写入头部和参数本身
	 * @param os
	 */
	public void writeTo(OutputStream os) throws IOException
	{
		if(header != null)
		{
			os.write(header);
		}
		else
		{
			// Writing before a boundary is set fails instead of emitting a body with no header.
			throw new RuntimeException("maybe not call setBoundaryCreator");
		}
		
		writeBody(os);
	}
	
	/**
	 * 写入参数本身
	 * @param os
	 */
	public abstract void writeBody(OutputStream os) throws IOException;
	
	/**
	 * 创建内容类型头信息
	 */
	private byte[] createContentTypeHeader(String contentType)
	{
		return ("Content-Type: " + contentType + "\r\n").getBytes();
	}
	
	/**
	 * 创建内容区域头信息<br>
	 * 格式为<br>
	 * Content-Disposition: form-data; name="upload"; filename="test.text" <br>
	 * @param name
	 * @param fileName
	 * @return
	 */
	private byte[] createContentDispositionHeader(String name, String fileName)
	{
		// For example, name "upload" with no file name gives: Content-Disposition: form-data;
		// name="upload" followed by CRLF. With file name "a.txt", it also appends ;
		// filename="a.txt".
		String ret = "Content-Disposition: form-data; name=\"" + name+ "\"";
		
		//如果文件名不为空，则加入
		if(fileName == null)
		{
			ret += "\r\n";
		}
		else
		{
			ret += "; filename=\"" + fileName + "\"\r\n";
		}
		
		return ret.getBytes();
	}
	
	/**
	 * 获取当前的参数的头部
	 */
	private byte[] createHeader()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			//第一行，分界线
			baos.write(boundary.getBoundaryBytes());
			
			//第二行，此部分的信息
			baos.write(createContentDispositionHeader(name, fileName));
			
			String realContentType = contentType;
			//第三行，内容类型
			if(realContentType == null)
			{
				// A part with no content type is declared as generic binary.
				realContentType = "application/octet-stream";
			}
			
			baos.write(createContentTypeHeader(realContentType));
			
			//第四行，传输编码
			baos.write(getFooter());
			
			//空行
			baos.write(CRLF);
			
			return baos.toByteArray();
		}
		catch (IOException e1)
		{
			logger.errorThrowable("An exception occurred when calling createHeader", e1);
		}
		
		// Reached only if writing to the byte buffer throws. Header then stays null, so writeTo
		// later fails.
		return null;
	}
	
	/**
	 * 通知已写入的字节数
	 * @param value 已写入的字节数
	 * @param total 总字节数
	 */
	protected void notifyProgress(long value, long total)
	{
		// Progress goes only to a listener set before writing; with none set, the calls do
		// nothing.
		if (listener != null)
		{
			listener.onProgress(value, total);
		}
	}
	
	/**
	 * 添加写入多少个字节的监听者
	 */
	public void setProgressListener(ProgressListener listener)
	{
		this.listener = listener;
	}
}
