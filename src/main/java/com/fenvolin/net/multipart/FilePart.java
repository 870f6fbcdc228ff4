/*
 * Sends a file as a multipart part. The file is opened at construction and handed to the
 * stream-copying body writer. The reported length comes from the file size on disk, not from the
 * stream.
 */
package com.fenvolin.net.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 文件参数
 *
 */
public class FilePart extends StreamPart 
{
	public File file;

	public FilePart(String fieldName, File file)
	{
		this(fieldName, file, null);
	}
	
	public FilePart(String fieldName, File file, String contentType)
	{
		super(fieldName, openFile(file), file.getName(), contentType);
		this.file = file;
	}
	
	/**
	 * 打开文件输入流
	 * @param file
	 * @return
	 */
	public static InputStream openFile(File file)
	{
		try
		{
			return new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			logger.errorThrowable("file not found", e);
			// A missing file becomes an unchecked exception, so the constructor, which calls this
			// inside super(...), needs no throws clause.
			throw new IllegalArgumentException("file not found: " + file, e);
		}
	}

	@Override
	public long getContentLength()
	{
		return getHeaderLength() + file.length() + CRLF.length;
	}
}
