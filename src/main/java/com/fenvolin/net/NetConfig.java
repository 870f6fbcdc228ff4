/*
 * Static holders for two process-wide hooks: a HeaderProvider returning a map of headers, and a
 * ResultCache turning one URL string into another.
 */
package com.fenvolin.net;

import java.util.Map;

public class NetConfig {
	private static HeaderProvider headerProvider;
	private static ResultCache urlTransformer;

	/**
	 * 添加请求头
	 *
	 */
	public interface HeaderProvider{
		Map<String, String> getHeaders();
	}

	public interface ResultCache {
		String transform(String url);
	}

	public static HeaderProvider getHeaderProvider(){
		return headerProvider;
	}

	public static ResultCache getUrlTransformer(){
		return urlTransformer;
	}
}
