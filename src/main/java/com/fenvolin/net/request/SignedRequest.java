/*
 * Request whose parameters travel in one signed envelope. getHeaders builds a JSON object with a
 * header section (device, custom and session values) and a body section (subclass-processed
 * parameters plus a timestamp). When encryption is on it optionally gzips the JSON and encodes it
 * through the subclass, then returns edata, an MD5 checksum, a truncated signature when a signer
 * is set, and flags. getParams adds fixed header entries whose flags mirror the same settings. One
 * session id is shared by all instances and renewed after an idle interval.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.net.AppContext;
import com.fenvolin.net.NetUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public abstract class SignedRequest extends RequestBase 
{
	/** 上次更新session的时间 */
	private static long sessionTime;
	/**
	 * Shared by all signed requests, and read and renewed only inside the synchronized
	 * getSessionId.
	 */
	private static String cachedSessionId = null;

	private Map<String, String> extraHeaders;

	// 签名使用的key
	private KeyValue signer;

	private boolean encrypted;

	/**
	 * Takes effect only together with encrypted: both compression and gzipType=1 require both
	 * flags.
	 */
	private boolean gzipped;
	
	public final KeyValue getSigner()
	{
		return signer;
	}

	public void setSigner(KeyValue signer)
	{
		this.signer = signer;
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	public boolean isGzipped()
	{
		return gzipped;
	}

	/**
	 * 请求头部参数
	 */
	@Override
	public Map<String, String> getParams()
	{
		// Writes into the map kept by addDefaultHeader when it exists, so these entries stay
		// there; otherwise a new map is made on each call.
		Map<String, String> params = super.getParams();
		if(params == null)
		{
			params = new HashMap<String, String>();
		}
		
		params.put("Accept", "*/*");
		params.put("Accept-Encoding", "geili-zip");
		params.put("Content-Encoding", "geili-zip");
		params.put("Accept-Language", "en-us");
		params.put("encryType", this.isEncrypted() ? "1":"0");
		params.put("gzipType", (this.isGzipped() && this.isEncrypted()) ? "1":"0");
		
		return params;
	}
	
	/**
	 * 请求体参数
	 */
	@Override
	public Map<String, String> getHeaders()
	{
		// super.getHeaders() still holds the raw parameters, which become the body section; this
		// method returns the outgoing form fields. RequestBase.getBody calls it, so the envelope,
		// timestamp and session check are redone each time a body is built.
		Map<String, String> headers = new HashMap<String, String>();
		JSONObject data = new JSONObject();
		try
		{
			// 当前时间
			long serverTime =  System.currentTimeMillis();
			Context context = AppContext.getContext();
			data.put("header", JsonMapper.toJson(buildBaseParams(context)));

			// proxy_timestamp is added after processParams, so subclass processing cannot remove
			// it.
			JSONObject json = JsonMapper.toJson(processParams(super.getHeaders()));
			json.put("proxy_timestamp", serverTime);
			data.put("body", json);
			
			String temp = data.toString();
			// temp is the plain JSON, and crc is its MD5 even when edata is compressed or encoded.
			String encoded = encodeContent(temp);
			headers.put("edata", encoded);
			headers.put("crc", CodecUtils.md5(temp));
			
			// 添加sign
			KeyValue key = this.getSigner();
			if (key != null)
			{
				// The signature is the MD5 of "edata=" + encoded + "signid=" + the signer value.
				// Only the last 16 characters of the digest are kept when it is longer.
				String sg = CodecUtils.md5("edata=" + encoded + "signid=" + key.getValue());
				int pos = sg.length();
				if (pos > 16)
				{
					sg = sg.substring(pos - 16);
				}
				
				headers.put("proxysign", sg);
				headers.put("signid", key.getName());
				
				if (LogConfig.isEnabled())
				{
					LOG.debug("request,sign:" + sg);
				}
			}

			String debug = "request[" + getUrl() + "] post data:[" +
					temp + "] kid:[" + getKid() + "]-isBGRequest[" + 
							isGzipEnabled() + "]";
			LOG.debug(debug);
		}
		catch (Throwable e)
		{
			LOG.errorThrowable("An exception occurred when assembling the request parameters", e);
			
			// Any failure while building becomes an unchecked exception that carries only the
			// message.
			throw new RuntimeException(e.getMessage());
		}
		
		// 填充额外参数
		Map<String, String> ps = getExtraHeaders();
		if (ps != null && ps.size() > 0)
		{
			// Extra headers overwrite edata, crc or signature entries with the same key, while the
			// defaults below are filled only when absent.
			headers.putAll(ps);
		}
		
		String apiv = NetUtils.getApiVersion(AppContext.getContext());
		
		// 版本号
		if (!headers.containsKey("apiv") && !TextUtils.isEmpty(apiv))
		{
			headers.put("apiv", apiv);
		}
		
		// 请求平台
		if (!headers.containsKey("platform"))
		{
			headers.put("platform", "android");
		}
		
		// 请求ID
		if (!headers.containsKey("kid"))
		{
			headers.put("kid", getKid());
		}
		
		// 压缩加密TAG
		if(!headers.containsKey("encryType"))
		{
			headers.put("encryType", this.isEncrypted() ? "1":"0");
		}
		
		if(!headers.containsKey("gzipType"))
		{
			headers.put("gzipType", (this.isGzipped() && this.isEncrypted()) ? "1":"0");
		}
		
		return headers;
	}

	/**
	 * 页面数据编码
	 */
	private String encodeContent(String data) throws Exception
	{
		if (data == null)
		{
			return null;
		}
		
		// With encryption off, the plain JSON string is returned. With it on, the bytes are
		// gzipped first only if gzipped is set, then passed to encodeData.
		byte[] cont = data.getBytes();
		// 压缩
		if (isGzipped() && isEncrypted())
		{
			cont = CodecUtils.gzip(cont);
		}
		
		// 加密
		if (isEncrypted())
		{
			data = this.encodeData(cont);
		}
		
		return data;
	}

	protected Map<String, String> getCustomParams()
	{
		// Hook for subclass values, which override common device params of the same key in the
		// header section.
		return new HashMap<String, String>();
	}
	
	private Map<String, String> buildBaseParams(Context context)
	{
		Map<String, String> ps = getCustomParams();
		Map<String, String> base = DeviceParams.getCommonParams(context);
		String sessionId = getSessionId(context);
		
		if (!TextUtils.isEmpty(sessionId))
		{
			// The session id joins the common params, so a custom param named sessionid replaces
			// it in the merge.
			base.put("sessionid", sessionId);
		}
		
		return mergeParams(ps, base);
	}
	
	public Map<String, String> getExtraHeaders()
	{
		return extraHeaders;
	}
	
	private Map<String, String> mergeParams(Map<String, String> ps,
			Map<String, String> base)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (base!= null && base.size() > 0)
		{
			// Base values go in first, so custom values win on shared keys.
			params.putAll(base);
		}
		
		if (ps!= null && ps.size() > 0)
		{
			params.putAll(ps);
		}
		
		return params;
	}

	private static synchronized String getSessionId(Context context)
	{
		long now = System.currentTimeMillis();

		// A new id is made when none exists or the idle time exceeds the interval. Otherwise the
		// timestamp is refreshed only while the app is in the foreground. For example, with 30000
		// ms, a request 40 s after the last refresh gets a new id.
		if (TextUtils.isEmpty(cachedSessionId)
				|| (now - sessionTime > getSessionInterval(context)))
		{
			cachedSessionId = generateSessionId(context, now);
			sessionTime = now;
		}
		else
		{
			if (NetUtils.isAppForeground(context))
			{
				sessionTime = now;
			}
		}

		return cachedSessionId;
	}

	private static String generateSessionId(Context context, long time)
	{
		// The id has the form ks_3_<millis>_<random number below 1000000>.
		return "ks_" + 3 + "_" + time + "_"
				+ new Random().nextInt(1000000);
	}

	// session 存活时间
	private static long getSessionInterval(Context context)
	{
		try
		{
			/*
			 * 从配置获取
			 */
			String interval = NetUtils.getConfigValue(context,
					"sessionid_interval", "interval");

			if (!TextUtils.isEmpty(interval))
			{
				LOG.debug("session interval：[" + interval + "]");
				// The config value is in seconds, so "60" becomes 60000 ms. A non-numeric value
				// falls through to the default.
				return Integer.parseInt(interval) * 1000;
			}
		}
		catch (Exception e)
		{}

		// Default idle interval of 30 seconds.
		return 30000;
	}
	
	/**
	 * 保护不被随意创建
	 */
	protected SignedRequest()
	{
		// A POST: edata goes in the form body, and getHeaders calls getUrl, which would build a GET
		// URL from getHeaders again.
		super(null, 1, null);
	}

	/**
	 * Request id, sent as the kid field unless an extra header already supplies it, and included
	 * in the debug log.
	 */
	public abstract String getKid();

	/**
	 * Applied to the possibly gzipped JSON bytes when encryption is on; its result becomes edata.
	 */
	public abstract String encodeData(byte[] cont);
	
	protected Map<String, String> processParams(Map<String, String> params)
	{
		// Hook to change the raw parameters before they form the body section; by default they are
		// kept as they are.
		return params;
	}
}
