/*
 * Common request model. It holds the URL, a method code, the request parameters (kept in headers),
 * an extra map, and a retry-policy callback. It computes a key, the MD5 of the URL plus every
 * parameter, recomputed whenever the URL or parameters change, and equals compares these keys. In
 * mode 0 the parameters go into the URL query; otherwise getBody sends them URL-encoded as the
 * form body.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.AppContext;
import com.fenvolin.net.DefaultRetryPolicy;
import com.fenvolin.net.NetworkUtils;
import com.fenvolin.net.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 不同类型请求的基类
 *
 */
public class RequestBase implements NetRequest 
{
	// 统一的logger
	protected static Logger LOG = NetworkUtils.getLogger();
	
	/**
	 * Shared by all instances; each new request takes the next value as its id.
	 */
	private static AtomicInteger atomicRetryCounter = new AtomicInteger(0);
	
	// 请求链接
	private String cachedUrl;

	private int method;

	private String baseUrl;
	
	// 回调对象
	private RequestListener transport;

	/**
	 * Separate from headers: it is filled by setHeader, read by getHeader, and never enters the
	 * key, URL or body.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	private int id = atomicRetryCounter.incrementAndGet();
	
	private boolean background = false;
	
	// 请求参数
	private Map<String, String> headers;
	
	private Map<String, String> defaultHeaders;
	
	// 超时时间
	private int priority;
	
	private String key; // sign
	
	public RequestBase(Context context, String url)
	{
		// Method 0 makes getUrl place the parameters in the query string.
		this(context, 0, url);
	}

	public RequestBase(Context context, int method, String url)
	{
		this.method = method;
		this.baseUrl = url;
		
		// 默认使用重试接口
		transport = new DefaultRetryPolicy((getPriority()));
		
		if (context != null)
		{
			// A cached URL from the context, when present, is what getUserAgent returns instead of
			// the computed URL.
			this.setCachedUrl(AppContext.getCachedUrl(context));
		}
		
		AppContext.setContext(context);
		
		// The key is computed last, after baseUrl is set, because it includes getUrl().
		updateSign();
	}

	@Override
	public String getUrl()
	{
		if (TextUtils.isEmpty(baseUrl))
		{
			return null;
		}

		String data = null;
		if (!baseUrl.startsWith("http"))
		{
			data = "http://" + baseUrl;
		}

		if (getMode() == 0)
		{
			// 拼接为get模式下的请求
			data = this.buildGetUrl();
		}
		
		if(TextUtils.isEmpty(data))
		{
			return baseUrl;
		}
		
		// For example, base "h/x?" whose parameters all have empty values builds "h/x?&", which
		// becomes "h/x".
		if (data.endsWith("?&") && data.length() > 2)
		{
			data = data.substring(0, data.length() -2);
		}

		return data;
	}

	/**
	 * 更新URL
	 * 
	 * @param baseUrl
	 */
	@Override
	public void setTag(String baseUrl)
	{
		// A new URL changes the identity key, so the key is recomputed.
		this.baseUrl = baseUrl;
		updateSign();
	}
	
	@Override
	public int getMode()
	{
		return this.method;
	}
	
	@Override
	public Map<String, String> getParams()
	{
		// Returns the map filled by addDefaultHeader, or null until its first call.
		return this.defaultHeaders;
	}
	
	public Map<String, String> getHeaders()
	{
		return headers;
	}
	
	// 添加请求参数
	public void addHeader(String key, String value)
	{
		if (headers == null)
		{
			// IdentityHashMap compares keys by reference. Two equal but separate key strings
			// become two entries, while reusing the same String object replaces the value.
			headers = new IdentityHashMap<String, String>();
		}
		
		headers.put(key, value);
		
		// Every change to the parameters refreshes the key, so equality follows content.
		updateSign();
	}
	
	public void addHeaders(Map<String, String> params)
	{
		if (headers == null)
		{
			headers = new IdentityHashMap<String, String>();
		}
		
		// The map is created even for an empty argument, but the key is refreshed only when
		// something was added.
		if(params == null || params.size() == 0)
		{
			return;
		}
		
		headers.putAll(params);
		
		updateSign();
	}
	
	public void addDefaultHeader(String key, String value)
	{
		if (defaultHeaders == null)
		{
			defaultHeaders = new HashMap<String, String>();
		}
		
		defaultHeaders.put(key, value);
	}
	
	@Override
	public HttpEntity getBody()
	{
		Map<String, String> params = this.getHeaders();
		if(params == null || params.size() <= 0)
		{
			return null;
		}
		
		// The body is the parameters form-encoded in the request charset. With no parameters there
		// is no body.
		return new ByteArrayEntity(encodeParams(params, getCharset()));
	}
	
	@Override
	public String getContentType()
	{
		return "application/x-www-form-urlencoded; charset=" + getCharset();
	}
	
	/**
	 * 回调接口
	 */
	@Override
	public RequestListener getCallback()
	{
		return transport;
	}
	
	public byte[] encodeParams(Map<String, String> paramsEncoding, String encoding)
	{
		StringBuilder encodedParams = new StringBuilder();

		try
		{
			for (Map.Entry<String, String> entry : paramsEncoding.entrySet())
			{
				// Null keys are skipped, and null or empty values become empty. For example, {a="x
				// y", b=null} encodes as a=x+y&b= in map order.
				if(entry.getKey() == null)
				{
					continue;
				}
				
				String value = entry.getValue();
				if(TextUtils.isEmpty(value))
				{
					value = "";
				}
				
				// 参数编码
				encodedParams.append(URLEncoder.encode(entry.getKey(), encoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(value, encoding));
				// Every pair ends in &, and the last & is cut off below, so the builder must hold
				// at least one pair by then.
				encodedParams.append('&');
			}
			
			// 去掉最后一个&号
			return encodedParams.toString().substring(0, encodedParams.length() -1)
					.getBytes(encoding);
		}
		catch (UnsupportedEncodingException uee)
		{
			throw new RuntimeException("Encoding not supported: " + encoding, uee);
		}
	}
	
	@Override
	public boolean isGzipEnabled()
	{
		// Returns the background flag, which starts false and is not changed in this class.
		return background;
	}

	/**
	 * 返回请求的序号
	 */
	@Override
	public final int getRetryCount()
	{
		// Returns the per-instance sequence number taken from the shared counter at construction.
		return id;
	}
	
	/**
	 * 获取当前的标记tag，即url
	 */
	@Override 
	public final String getUserAgent() 
	{ 
		// Prefers the URL cached from the context, falling back to the computed URL.
		return cachedUrl != null ? cachedUrl : getUrl(); 
	}
	
	private void setCachedUrl(String cachedUrl)
	{
		this.cachedUrl = cachedUrl;
	}

	@Override
	public int getTimeout()
	{
		// Returns the value stored by setRetryLimit, or 0 if it was never called.
		return priority;
	}

	@Override
	public void setRetryLimit(int priority)
	{
		this.priority = priority;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof RequestBase))
		{
			return false;
		}
		
		RequestBase rb = (RequestBase) o;
		
		// Equality rests only on getEncoding, so two requests with the same URL and parameters are
		// equal.
		if (this.getEncoding().equals(rb.getEncoding()))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public String getEncoding()
	{
		// Falls back to the URL when the key is empty.
		return TextUtils.isEmpty(key)?getUrl():key;
	}

	public String getCharset()
	{
		return "UTF-8";
	}

	@Override
	public int getPriority()
	{
		// This constant is passed to the retry policy in the constructor.
		return 15000;
	}
	
	/**
	 * 添加参数
	 * @param key
	 * @param value
	 */
	@Override
	public void setHeader(String key, String value) 
	{
		// Blank keys or values are ignored rather than stored.
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
		{
			return;
		}
		
		params.put(key, value);
	}

	/**
	 * 获取参数
	 */
	@Override
	public String getHeader(String key) 
	{ 
		return params.get(key); 
	} 

	/**
	 * 更新Sign
	 */
	private void updateSign()
	{
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(this.getUrl()))
		{
			sb.append(this.getUrl());
		}

		if (headers != null)
		{
			Set<Map.Entry<String, String>> h = headers.entrySet();
			for (Map.Entry<String, String> e : h)
			{
				String key = e.getKey();
				sb.append(key + ":" + headers.get(key));
			}		
		}

		key = CodecUtils.md5(sb.toString());
	}
	
	/**
	 * 生成get模式的url
	 * 
	 * @return url
	 */
	private String buildGetUrl()
	{
		Map<String, String> params = getHeaders();
		if(params == null || params.size() == 0)
		{
			// With no parameters, the GET URL is the base URL unchanged.
			return baseUrl;
		}
		
		String data = "";
		
		for(String key : params.keySet())
		{
			String v = params.get(key);
			// Empty values are left out of the query, unlike the form body, which keeps them as
			// key=.
			if(TextUtils.isEmpty(v))
			{
				continue;
			}
			
			// Only the value is URL-encoded, using the platform default charset; keys are appended
			// as they are.
			data += key + "=" + URLEncoder.encode(v) + "&";
		}
		
		if(!TextUtils.isEmpty(data))
		{
			data = data.substring(0, data.length() -1);
		}
		
		// Joins with & when the base already has a ? after its first character, otherwise with ?.
		// For example, "h/x?t=1" with {a=2} gives "h/x?t=1&a=2".
		return baseUrl + ((baseUrl.indexOf("?") > 0) ? "&" : "?") + data;
	}
}
