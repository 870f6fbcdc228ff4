/*
 * Gathers static helpers for the networking code: posting work to the main thread, passing device
 * parameter maps through to DeviceParams, reading a build number and channel from the installed
 * package, querying device, Wi-Fi, screen and foreground state, hashing with MD5, and reading
 * feature settings from a JSON string kept in shared preferences. The build-number and channel
 * readers work the same way. Each scans the package archive for a channel.data entry and cuts a
 * span out of it between two byte markers. If anything fails, each falls back to manifest
 * meta-data and then to a fixed default string. The class also owns the "kdnet" logger that other
 * classes in this package fetch through getLogger.
 */
package com.fenvolin.net;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.request.DeviceParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONObject;

public class NetUtils {
	private static final Logger logger = com.fenvolin.lib.log.LoggerFactory.getLoggerByName("kdnet");

	/**
	 * This handler is bound to the main looper, so every runnable posted through runDelayed runs
	 * on the UI thread, whatever thread made the call.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void runDelayed(Runnable runner, long millis) {
		mainHandler.postDelayed(runner, millis);
	}

	public static void runOnMainThread(Runnable runner) {
		// A zero delay still queues the runnable behind messages already pending, so it never runs
		// inline, even when called on the main thread.
		runDelayed(runner, 0);
	}

	public static Map<String, String> getCommonParams() {
		return DeviceParams.getGlobalParams();
	}

	public static Map<String, String> getContextParams(Context context) {
		return DeviceParams.getCachedParams(context);
	}

	public static JSONObject toJsonObject(Map<String, String> params) {
		return DeviceParams.toJson(params);
	}

	/**
	 * Returns the text between the last occurrence of each of two byte markers in
	 * META-INF/channel.data inside the installed package. If there is no such entry, or reading or
	 * cutting fails, it returns the manifest value from getMetaBuildNum instead.
	 */
	public final static String getBuildNum(Context context) {
		InputStream in = null;
		ByteArrayOutputStream outStream = null;
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(context.getPackageCodePath());
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
            	JarEntry jarEntry = entries.nextElement();
            	String zipEntryName = jarEntry.getName();
            	// Only the first entry with this exact name is used, because the loop stops as
            	// soon as it finds it.
            	if (zipEntryName.equals("META-INF/channel.data")) {
                    in = jarFile.getInputStream(jarEntry);
                    break;
            	}
            }
		}catch(Exception e){
			// ignore
		}
		
		// A missing entry and an unreadable archive both leave in as null, and both go straight to
		// the meta-data fallback.
		if(in == null ){
			closeJar(jarFile);
			return getMetaBuildNum(context);
		}
		
		String channelStr = "";
		try{
	        outStream = new ByteArrayOutputStream();
	        byte[] buf = new byte[1024];
	        int readCount = -1;
            while ((readCount = in.read(buf)) != -1) {
            	outStream.write(buf, 0, readCount);
            }
            byte tmp[] = outStream.toByteArray();
            // ISO-8859-1 maps each byte to exactly one char, so char indexes in str equal byte
            // offsets.
            String str = new String(tmp,"ISO-8859-1");
            int pos = -1;
         	byte[] sep = new byte[]{0x4,0x3,0x43,0x4B};
         	byte[] sep2 = new byte[]{0x6,0x5,0x43,0x4B};
         	String start = new String(sep,"ISO-8859-1");
         	String end = new String(sep2,"ISO-8859-1");
         	// Both markers use lastIndexOf. For example, a four-byte start found at 100 and an end
         	// found at 110 gives substring(104, 110), which is six chars. If the end marker is
         	// missing or lies before the start, substring throws, and the catch leads to the
         	// meta-data fallback.
         	pos = str.lastIndexOf(start);
         	int pos2 = str.lastIndexOf(end);
         	channelStr = str.substring(pos+start.length(),pos2);
         	return channelStr;
		}catch(Exception e){
			logger.errorThrowable("obtain builder number error", e);
		}finally {
			try {
				if(in != null ){
					in.close();   
				}
				if(outStream != null ){
					outStream.close();
				}
			} catch (Exception e) {
				// ignore
			}
			closeJar(jarFile);
		}
		return getMetaBuildNum(context);
	}

	private static void closeJar(JarFile jarFile) {
		try {
			if (jarFile != null) {
				jarFile.close();
			}
		} catch (Exception e) {
			// ignore
		}
	}
	
	/**
	 * Reads KD_BUILD_NUM from the application meta-data. An empty or missing value gives
	 * default_buildNum.
	 */
	private static String getMetaBuildNum(Context context) {
		PackageManager pm = context.getPackageManager();
		String BUILD_NUM = "";
		try {
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			BUILD_NUM = info.metaData == null ? null : info.metaData.getString("KD_BUILD_NUM");
			if (!TextUtils.isEmpty(BUILD_NUM)) {
				return BUILD_NUM;
			} 
		} catch (PackageManager.NameNotFoundException e) {
			logger.errorThrowable("obtain app BUILD_NUM error", e);
		}return "default_buildNum";
	}
	
	/**
	 * Works like getBuildNum on the same archive entry but with different markers. The span starts
	 * after the first occurrence of a longer marker and ends at the last occurrence of the marker
	 * that getBuildNum uses as its start. The bytes in between are passed through
	 * SafeUtil.decrypt.
	 */
	public final static String getChannel(Context context) {
		InputStream in = null;
		ByteArrayOutputStream outStream = null;
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(context.getPackageCodePath());
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
            	JarEntry jarEntry = entries.nextElement();
            	String zipEntryName = jarEntry.getName();
            	if (zipEntryName.equals("META-INF/channel.data")) {
                    in = jarFile.getInputStream(jarEntry);
                    break;
            	}
            }
		}catch(Exception e){
			// ignore
		}
		
		if(in == null ){
			closeJar(jarFile);
			return getMetaChannel(context);
		}
		
		String channelStr = "";
		try{
	        outStream = new ByteArrayOutputStream();
	        byte[] buf = new byte[1024];
	        int readCount = -1;
            while ((readCount = in.read(buf)) != -1) {
            	outStream.write(buf, 0, readCount);
            }
            byte tmp[] = outStream.toByteArray();
            String str = new String(tmp,"ISO-8859-1");
            int pos = -1;
         	byte[] sep = new byte[]{0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x2,0x1,0x43,0x4B,0x0,0x01};
         	byte[] sep2 = new byte[]{0x4,0x3,0x43,0x4B};
         	String start = new String(sep,"ISO-8859-1");
         	String end = new String(sep2,"ISO-8859-1");
         	// indexOf is used here but lastIndexOf for the end, so the slice runs from the first
         	// start marker to the last end marker.
         	pos = str.indexOf(start);
         	int pos2 = str.lastIndexOf(end);
         	channelStr = str.substring(pos+start.length(),pos2);
         	// The slice is turned back into its raw bytes with the same charset before decryption.
         	// The decrypted bytes are then decoded with the platform default charset.
         	channelStr = new String(SafeUtil.decrypt(context, channelStr.getBytes("ISO-8859-1"), "3.0.1"));
         	return channelStr;
		}catch(Exception e){
			logger.errorThrowable("obtain app channel error", e);
		}finally {
			try {
				if(in != null ){
					in.close();   
				}
				if(outStream != null ){
					outStream.close();
				}
			} catch (Exception e) {
				// ignore
			}
			closeJar(jarFile);
		}
		// This is reached only when reading, slicing or decrypting threw.
		return getMetaChannel(context);
	}

	/**
	 * Returns null, not an empty string, when the package cannot be found.
	 */
	public static final String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.errorThrowable("obtain app version error", e);
		}
		return null;
	}

	/**
	 * Reads KD_APIV as an int and returns it as text. A missing key comes back as "0", because
	 * Bundle.getInt defaults to 0. An empty string comes back when the package lookup fails.
	 */
	public static final String getApiVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			String APIV = (info.metaData == null ? 0 : info.metaData.getInt("KD_APIV"))+"";
			if (!TextUtils.isEmpty(APIV)) {
				return APIV;
			} else {
				logger.error("APIV not set , please check"); 
			}
		} catch (PackageManager.NameNotFoundException e) {
			logger.errorThrowable("obtain app APIV error", e);
		}
		return "";
	}

	/**
	 * Manifest fallback for getChannel: it returns the KD_CHANNEL meta-data, or default_channel
	 * when that value is empty or absent.
	 */
	private final static String getMetaChannel(Context context) {
		PackageManager pm = context.getPackageManager();
		String channel = "";
		try {
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			channel = info.metaData == null ? null : info.metaData.getString("KD_CHANNEL");
			if (!TextUtils.isEmpty(channel)) {
				return channel;
			}
		} catch (PackageManager.NameNotFoundException e) {
			logger.errorThrowable("obtain app channel error", e);
		}
		return "default_channel";
	}

	/*
	 * 查询是否有该权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		// The check is made against this app's own package name.
		PackageManager pm = context.getPackageManager();
		int res = pm.checkPermission(permission, context.getPackageName());
		return res == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Calls getDeviceId only when READ_PHONE_STATE is granted. Any exception or a null id gives an
	 * empty string, so callers never see null.
	 */
	public static String getDeviceId(Context context) {
		String result = "";
		
		try{
			if(hasPermission(context, Manifest.permission.READ_PHONE_STATE)){
				result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			}
		}catch(Exception e){
			// ignore
		}
		
		if(result == null){
			result = "";
		}
		
		return result;
	}
	/**
	 * Returns the MAC cached under "mac" in the package-named preferences when one is there.
	 * Otherwise it reads the MAC from the Wi-Fi connection info.
	 */
	public static String getMacAddress(Context context){
		String macAddress = "";
		SharedPreferences shared = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		macAddress= shared.getString("mac", "");
		if(!TextUtils.isEmpty(macAddress)){
			return macAddress;
		}
		try {
			WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
			if(macAddress == null){
				macAddress = "";
			}
			// Strips NUL chars and the literal text "null" before the value is judged.
			macAddress = macAddress.replaceAll("\0", "");
			macAddress = macAddress.replaceAll("null", "");
			// Only a non-empty address other than all zeros is cached. An all-zero result is still
			// returned, but it is read again on the next call.
			if(!TextUtils.isEmpty(macAddress) && !"00:00:00:00:00:00".equals(macAddress)){
				shared.edit().putString("mac", macAddress).commit();
			}
		} catch (Exception e) {
		}
		return macAddress;
	}
	/**
	 * No permission check is made before the call. A thrown exception and a null result both
	 * become an empty string.
	 */
	public static String getSubscriberId(Context context) {
		String result = "";
		try {
			result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			// ignore
		}
		if(result == null){
			result = "";
		}
		return result;
	}

	/**
	 * The SSID is returned exactly as WifiInfo reports it.
	 */
	public static String getSsid(Context context) {
		WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String ssid = wifiInfo.getSSID();

		return ssid;
	}

	public static String getBssid(Context context) {
		try {
			WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			String bssid = wifiInfo.getBSSID();

			return bssid;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Gives the screen width in portrait. At 90 or 270 degrees of rotation, the display's height
	 * is the portrait width.
	 */
	public static int getPortraitWidth(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			width = display.getWidth();
		} else {
			width = display.getHeight();
		}

		return width;
	}

	/**
	 * 获取屏幕高度。
	 */
	public static int getPortraitHeight(Context context) {
		// Mirrors getPortraitWidth: at 90 or 270 degrees of rotation, the display width is
		// returned as the portrait height.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = display.getHeight();

		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			height = display.getHeight();
		} else {
			height = display.getWidth();
		}
		return height;
	}

	/**
	 * Compares the package of the top activity of the most recent task with this app's package. An
	 * empty task list or any exception counts as not in the foreground.
	 */
	public static boolean isAppForeground(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
			ComponentName cn = appProcesses.get(0).topActivity;
			if (cn.getPackageName().equals(context.getPackageName())){
			    return true ;
			}
		} catch (Exception e) {
		}
		return false ;
	}

	/**
	 * These are lowercase digits, so every hash comes out as lowercase hex.
	 */
	private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Null or empty input returns an empty string instead of a hash. Otherwise the string is
	 * encoded with the platform default charset.
	 */
	public static String md5OfString(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		return md5(str.getBytes());
	}

	/**
	 * Returns 32 hex chars, or an empty string if MD5 cannot be obtained.
	 */
	public static String md5(byte[] datas) {
		String ret = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(datas);
			byte[] rawmd5 = md.digest();
			ret = new String(toHexChars(rawmd5));
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Each byte becomes two chars, high nibble first. For example, byte 0xA7 gives 'a' and then
	 * '7'.
	 */
	private static char[] toHexChars(byte[] data) {
		int pos = 0;
		int len = data.length;
		char[] out = new char[len << 1];
		for (int i = 0; i < len; i++) {
			// Masking before the shift stops a negative byte from sign-extending, so the index
			// stays within 0 to 15.
			out[pos++] = HEX_CHARS[(data[i] & 0xF0) >>> 4];
			out[pos++] = HEX_CHARS[data[i] & 0xF];
		}
		return out;
	}

	/**
	 * Streams the file through MD5 in 1024-byte chunks. A null or missing file, or any read error,
	 * gives an empty string.
	 */
	public static String md5OfFile(File file) {
		if (file == null || false == file.exists()) {
			return "";
		}

		String ret = "";
		try {
			InputStream fis;
			fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int numRead = 0;
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			byte[] rawmd5 = md5.digest();
			ret = toHexString(rawmd5);
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Looks up key inside the featureName object of the stored app config and returns the value
	 * through String.valueOf, so numbers and booleans come back as text. A missing config, feature
	 * or key all give an empty string.
	 */
	public static String getConfigValue(Context context, String featureName, String key) {
		try {
			JSONObject json = getConfigObject(context, featureName);
			if (json != null) {
				if (json.has(key)) {
					Object obj = json.get(key);
					if (obj != null) {
						return String.valueOf(obj);
					}
				}
			}
		} catch (Exception e) {
			logger.errorThrowable("failed to get config '" + key + "'", e);
		}
		return "";
	}

	/**
	 * Parses the appconfig string from the "fenvolin" preferences on every call. Returns null when
	 * the string is empty, when the feature is absent or JSON null, or when parsing fails.
	 */
	private static JSONObject getConfigObject(Context context, String featureName) {
		JSONObject jsonObj = null;

		try {
			SharedPreferences sp = context.getSharedPreferences("fenvolin", Context.MODE_PRIVATE);
			String jsonStr = sp.getString("appconfig", "");
			if (TextUtils.isEmpty(jsonStr) == false) {
				JSONObject json = new JSONObject(jsonStr);
				if (json.isNull(featureName) == false) {
					jsonObj = json.getJSONObject(featureName);
				}
			}
		} catch (Exception e) {
			logger.errorThrowable("failed to get config '" + featureName + "'", e);
		}
		return jsonObj;
	}

	/**
	 * Package-private, so only classes in this package share the kdnet logger.
	 */
	static Logger getLogger() {
		return logger;
	}

	/**
	 * Always encodes exactly the first 16 bytes, the length of an MD5 digest. Any non-empty input
	 * must therefore hold at least 16 bytes.
	 */
	private static String toHexString(byte datas[]) throws Exception {
		if (datas == null || datas.length <= 0)
			return "";
		StringBuilder sign = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sign.append(HEX_CHARS[(0xff & datas[i]) >>> 4]);// 取得高4位
			sign.append(HEX_CHARS[(datas[i] & 0x0f)]);
		}
		return sign.toString();
	}
}
