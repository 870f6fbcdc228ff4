/*
 * Builds the map of device and app parameters sent with requests. Static device details are
 * collected on first use and cached. They are then merged with provider headers and caller
 * headers, each later source overriding earlier keys. App state, network type and Wi-Fi
 * identifiers are read on every call. getCachedParams exposes the cached part alone.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.NetUtils;
import com.fenvolin.net.NetConfig;
import com.fenvolin.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceParams 
{
	private static final Logger LOG = NetworkUtils.getLogger();

	private DeviceParams()
	{}
	
	public static Map<String, String> getCommonParams(Context context)
	{
		return getCommonParams(context, null);
	}

	public static Map<String, String> getCommonParams(Context context,
			Map<String, String> headers)
	{
		// Caller headers are applied after buildParams, so they override both the cached device
		// values and the provider headers.
		Map<String, String> params = buildParams(context, NetConfig.getHeaderProvider() != null
				? NetConfig.getHeaderProvider().getHeaders() : null);
		if (headers != null && headers.size() > 0)
		{
			params.putAll(headers);
		}
		return params;
	}

	private static Map<String, String> buildParams(Context context,
			Map<String, String> headers)
	{
		Map<String, String> params = new HashMap<String, String>();

		// Device info is collected on first use under the class lock; later calls reuse the cached
		// map.
		synchronized (DeviceParams.class)
		{
			if (cachedDeviceInfo == null)
			{
				cachedDeviceInfo = collectDeviceInfo(context);
			}
		}

		if (cachedDeviceInfo != null)
		{
			// Copied into a fresh map, so the puts below leave the cache unchanged.
			params.putAll(cachedDeviceInfo);
		}

		if (headers != null && headers.size() > 0)
		{
			params.putAll(headers);
		}

		// appstatus is filled only when no earlier source set it. network and netsubtype are both
		// rewritten if either one is missing.
		if (!params.containsKey("appstatus"))
		{
			params.put("appstatus", NetUtils.isAppForeground(context) ? "active" : "background");
		}

		// 网络
		if(!params.containsKey("network") || !params.containsKey("netsubtype"))
		{
			NetworkInfo np = NetworkUtils.getNetworkInfo(context);
			params.put("network", NetworkUtils.toNetworkName(NetworkUtils
				.getNetworkType(context, np)));
			// The subtype number and subtype name are joined by an underscore; the value is empty
			// when no network info is available.
			params.put("netsubtype", np == null?"" : np.getSubtype()
				+ "_" + np.getSubtypeName());
		}

		String wssid = NetUtils.getSsid(context);
		String wmac = NetUtils.getBssid(context);
		// The Wi-Fi SSID and BSSID are always set, as empty strings when unavailable, replacing
		// any earlier value for these keys.
		params.put("wssid", TextUtils.isEmpty(wssid) ? "" : wssid);
		params.put("wmac", TextUtils.isEmpty(wmac) ? "" : wmac);
		return params;
	}
	
	private static Map<String, String> cachedDeviceInfo = null;

	/**
	 * 获取全局参数
	 * 
	 * @return
	 */
	public static Map<String, String> getGlobalParams()
	{
		return (NetConfig.getHeaderProvider() != null ? NetConfig.getHeaderProvider().getHeaders() : null);
	}

	public static Map<String, String> getCachedParams(Context context)
	{
		// Fills the cache on first use as buildParams does, but returns the cached map itself. A
		// caller's changes to it therefore alter what later requests send.
		if (cachedDeviceInfo == null)
		{
			cachedDeviceInfo = collectDeviceInfo(context);
		}
		return cachedDeviceInfo;
	}

	public static JSONObject toJson(Map<String, String> params)
	{
		return JsonMapper.toJson(params);
	}
	
	/**
	 * 收集设备信息
	 * @return
	 */
	private static Map<String, String> collectDeviceInfo(Context context)
	{
		// Gathered once and reused from the cache. Spaces in the brand and model are turned into
		// underscores, and the serial falls back to "unknown" below API level 9.
		Map<String, String> headers = new HashMap<String, String>();
		
		// 高和宽
		headers.put("w", NetUtils.getPortraitWidth(context) + "");
		headers.put("h", NetUtils.getPortraitHeight(context) + "");
		
		// 手机串号
		headers.put("imei", NetUtils.getDeviceId(context));
		
		// 用户识别码
		headers.put("imsi", NetUtils.getSubscriberId(context));
		
		// 手机厂商
		headers.put("brand", Build.BRAND.replaceAll(" ", "_"));
		
		// 手机型号
		headers.put("mid", Build.MODEL.replaceAll(" ", "_"));
		
		// 操作系统api版本号
		headers.put("os", Build.VERSION.SDK_INT + "");
		
		// mac地址
		headers.put("mac", NetUtils.getMacAddress(context));
		
		// 平台类型
		headers.put("platform", "android");
		
		// 接口版本号
		headers.put("apiv", NetUtils.getApiVersion(context));
		
		// 版本号
		headers.put("version", NetUtils.getVersionName(context));
		
		// 安卓ID
		headers.put("android_id", Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));
		
		// 手机序列号
		headers.put("serial_no",
				(Build.VERSION.SDK_INT >= 9 ? Build.SERIAL : "unknown"));
		
		// app唯一标识
		headers.put("appid", context.getPackageName());
		
		// 分辨率
		headers.put("dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
		
		// sim卡序列号
		headers.put("iccid", NetworkUtils.getIccid(context));
		
		// build号
		headers.put("build", NetUtils.getBuildNum(context));
		
		// app渠道
		headers.put("channel", NetUtils.getChannel(context));
		return headers;
	}
}
