/*
 * Multipart part that copies an InputStream to the output in 4096-byte chunks and reports progress
 * after each chunk. It then writes CRLF, flushes, and reports completion. The stream is closed
 * whether the copy succeeds or fails.
 */
package com.fenvolin.net.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输入流参数
 *
 */
public class StreamPart extends MultipartPart
{
	public InputStream stream;
	
	public StreamPart(String name, InputStream is, String fileName, String contentType)
	{
		super(name, fileName, contentType);
		this.stream = is;
	}

	@Override
	public long getContentLength() throws IOException
	{
		// The body size is taken as available(), the number of bytes readable without blocking.
		return getHeaderLength() + stream.available() + CRLF.length;
	}
	
	@Override
	public byte[] getFooter()
	{
		return BINARY_ENCODING_HEADER;
	}
	
	@Override
	public void writeBody(OutputStream os) throws IOException
	{
		try
		{
			long count = 0;
			// The total is taken before reading, because available() falls as the stream is
			// consumed.
			long total = getContentLength();
			byte[] b = new byte[4096];
			int read;
			while ((read = stream.read(b)) != -1)
			{
				os.write(b, 0, read);
				count += read;
				notifyProgress(count, total);
			}
			os.write(CRLF);
			os.flush();
			notifyProgress(total, total);
		}
		catch (IOException e1)
		{
			logger.errorThrowable("flush output stream error", e1);
			throw e1;
		}
		finally
		{
			if(stream != null)
			{
				stream.close();
			}
		}
	}
}
