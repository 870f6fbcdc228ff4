/*
 * Multipart part whose body is an in-memory byte array, written in one call and followed by CRLF.
 * Its length is known exactly, so after the write it reports progress once, as complete, and its
 * header carries the binary transfer-encoding line.
 */
package com.fenvolin.net.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 直接以字节数组写入的值
 *
 */
public class ByteArrayPart extends MultipartPart 
{
	public byte[] content;

	public ByteArrayPart(String name, byte[] content, String contentType)
	{
		this(name, content, null, contentType);
	}

	public ByteArrayPart(String name, byte[] content, String fileName, String contentType)
	{
		super(name, fileName, contentType);
		this.content = content;
	}

	@Override
	public long getContentLength()
	{
		// The header length exists only after setBoundary has built the header. For example, a
		// 120-byte header plus 10 content bytes plus 2 for CRLF gives 132.
		return getHeaderLength() + content.length + CRLF.length;
	}
	
	@Override
	public byte[] getFooter()
	{
		return BINARY_ENCODING_HEADER;
	}
	
	@Override
	public void writeBody(OutputStream os) throws IOException
	{
		os.write(content);
		os.write(CRLF);
		notifyProgress(getContentLength(), getContentLength());
	}
}
