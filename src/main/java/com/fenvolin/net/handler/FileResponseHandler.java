/*
 * Streams a response body straight into a file instead of holding it in memory, then reports the
 * file through the success and failure callbacks. parseResponse writes the file and returns null,
 * so the byte[] passed to the final onSuccess is not used; that method calls the header-taking
 * overload first and then the two-argument one. On failure the partly written file is deleted
 * before both failure overloads run.
 */
package com.fenvolin.net.handler;

import com.fenvolin.net.ProgressPublisher;
import com.fenvolin.net.request.NetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;

public class FileResponseHandler extends DefaultResponseHandler {
	private final File mFile;

	public FileResponseHandler(File file) {
		super();
		mFile = file;
	}
	
	@Override
	public final void onSuccess(NetRequest request,int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(statusCode, headers, mFile);
		onSuccess(statusCode, mFile);
	}
	
	@Override
	public final void onFailure(NetRequest request,int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if(mFile != null && mFile.exists()) {
			mFile.delete();
		}
		onFailure(headers, mFile, error);
		onFailure(statusCode, mFile, error);
	}
	
	@Override
	public byte[] parseResponse(NetRequest request, Header[] headers, InputStream input,
                                int total, ProgressPublisher progress) throws Exception {
		if(input != null && mFile != null) {
			File parentFile = mFile.getParentFile();
			if(parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			// The stream is flushed and closed in finally, so an exception or cancellation
			// mid-download still releases the file handle.
			FileOutputStream fileOutput = new FileOutputStream(mFile);
			try {
				int count = 0;
				long sum = 0;
				byte[] tmp = new byte[DEFAULT_POOL_SIZE];
				while((count = input.read(tmp)) != -1) {
					// Cancellation is checked before each chunk is written and stops the download
					// without an error. publishProgress posts to the main thread and reports 100
					// when total is zero or less.
					if(progress.isCancelled()) {
						return null;
					}
					sum += count;
					fileOutput.write(tmp,0,count);
					if(!progress.isCancelled()) {
						publishProgress(sum, total);
					}
				}
			} finally {
				fileOutput.flush();
				try{fileOutput.close();}catch(Exception e){}
			}
		}
		
		return null;
	}
	
	/**
	 * file保存成功
	 * @param statusCode
	 * @param headers
	 * @param response
	 */
	public void onSuccess(int statusCode, Header[] headers, File response) {}
	
	/**
	 * file保存成功
	 * @param statusCode
	 * @param response
	 */
	public void onSuccess(int statusCode, File response) {}
	
	/**
	 * file保存失败
	 * @param headers
	 * @param file
	 * @param error
	 */
	public void onFailure(Header[] headers, File file, Throwable error) { }
	
	/**
	 * file保存失败
	 * @param statusCode
	 * @param file
	 * @param error
	 */
	public void onFailure(int statusCode, File file, Throwable error) { }
}
