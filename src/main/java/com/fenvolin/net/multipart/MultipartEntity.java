/*
 * Adapts a MultipartBody to the Apache HttpEntity interface. The total length is the sum of the
 * part lengths plus the closing boundary line, and writeTo streams each part in order and then
 * that line. Each part's own progress is turned into overall progress by adding the lengths of the
 * parts already written. Content is available only through writeTo: getContent always throws and
 * the entity reports itself as not repeatable.
 */
package com.fenvolin.net.multipart;

import com.fenvolin.lib.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * 复合型参数实体<br>
 * <br>
 * 最终按照Multipart/form-data 方式传递文本<br>
 * 参数的头部如下<br>
 * Content-Type: multipart/form-data; boundary=boundaryUUID<br>
 * 参数的提交Body的一般格式为<br>
 * --boundaryUUID\r\n<br>
 * part1.headerInfo\r\n<br>
 * \r\n<br>
 * part1.content\r\n<br>
 * --boundaryUUID\r\n<br>
 * part2.headerInfo\r\n<br>
 * \r\n<br>
 * part2.content\r\n<br>
 * --boundaryUUID\r\n<br>
 * part3.headerInfo\r\n<br>
 * \r\n<br>
 * part3.content\r\n<br>
 * --boundaryUUID--\r\n<br>
 *
 */
public class MultipartEntity implements HttpEntity
{
	private Logger LOG = Logger.getLogger("kdnet");
	
	private boolean repeatable = false;
	private MultipartBody body;
	private long bytesWritten = 0;
	private ProgressListener progressListener;
	
	public MultipartEntity(MultipartBody body)
	{
		this.body = body;
	}

	@Override
	public long getContentLength()
	{
		// The value -1 means unknown length. It is returned if a part's length throws or if any
		// part reports a negative length.
		long contentLen = -1;
		try
		{
			List<MultipartPart> parts = this.body.getParts();
			contentLen = 0;
			if(parts != null)
			{
				for(MultipartPart part : parts)
				{
					long length = part.getContentLength();
					if (length < 0)
					{
						return -1;
					}
					contentLen += length;
				}
			}
			
			// The closing line is counted even with no parts. For example, parts of 100 and 50
			// bytes plus the 42-byte end line (36-character UUID with "--" on both sides and CRLF)
			// give 192.
			contentLen += body.getEndBoundaryBytes().length;
		}
		catch (IOException e1)
		{
			LOG.errorThrowable("An exception occured when calling getContentLength", e1);
		}
	
		return contentLen;
	}
	
	@Override
	public Header getContentType()
	{
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + body.getBoundary());
	}

	@Override
	public Header getContentEncoding()
	{
		return null;
	}

	@Override
	public boolean isChunked()
	{
		return false;
	}

	@Override
	public boolean isRepeatable()
	{
		return repeatable;
	}

	@Override
	public boolean isStreaming()
	{
		return false;
	}

	@Override
	public void writeTo(final OutputStream os) throws IOException
	{
		List<MultipartPart> parts = body.getParts();
		// The total is computed once, so every progress callback reports the same total.
		final long contentLength = getContentLength();
		
		if(parts != null)
		{
			for(int i = 0; i < parts.size(); ++i)
			{
				MultipartPart part = parts.get(i);
				if (i > 0)
				{
					// Before each later part, the previous part's full length is added, so a
					// part's own progress is offset by everything already sent. For example, after
					// a 100-byte first part, 30 bytes into the second reports 130.
					bytesWritten += parts.get(i-1).getContentLength();
				}
				
				// Each part gets a fresh listener that forwards to the entity-level listener. That
				// listener is read at callback time and may be null.
				part.setProgressListener(new ProgressListener()
				{
					@Override
					public void onProgress(long value, long total)
					{
						if(progressListener != null)
						{
							progressListener.onProgress(bytesWritten + value, contentLength);
						}
					}
				});
				part.writeTo(os);
			}
		}
		
		// No separator is written before the closing line, because every part already ends with
		// CRLF.
		os.write(body.getEndBoundaryBytes());
	}

	@Override
	public void consumeContent() throws IOException, UnsupportedOperationException
	{
		if (this.isStreaming())
		{
			throw new UnsupportedOperationException(
					"Streaming entity does not implement #consumeContent()");
		}
	}

	@Override
	public InputStream getContent() throws IOException,
			UnsupportedOperationException
	{
		throw new UnsupportedOperationException(
				"getContent() is not supported. Use writeTo() instead.");
	}

	/**
	 * 添加数据更新监听器
	 * @param listener
	 */
	public void setProgressListener(ProgressListener listener)
	{
		this.progressListener = listener;
	}
}
