/*
 * Reports device memory as available over total, read from ActivityManager and formatted by
 * StringUtil.formatSize.
 */
package com.jalnelix.android.lib.protocol.thor.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {

	/**
	 * Returns "available/total" memory, e.g. "1.50GB/4.00GB", like DiskUtil.getDiskSize.
	 */
	public static String getMemorySize(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			return String.format("%s/%s", StringUtil.formatSize(info.availMem), StringUtil.formatSize(info.totalMem));
		} catch (Throwable throwable) {
		}
		// Any failure, such as a null context or a missing system service, is swallowed and ends
		// here with the literal unknown.
		return "unknown";
	}
}
