/*
 * Reports internal and external storage sizes by multiplying StatFs block counts by the block
 * size. Internal figures come from the filesystem holding the app's files directory. External
 * figures come from primary external storage, which is first checked to be mounted. Each size
 * method catches any Throwable and returns zero, and getDiskSize joins the internal available and
 * total sizes into one readable string.
 */
package com.jalnelix.android.lib.protocol.thor.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DiskUtil {

	public static String getDiskSize(Context context) {
		try {
			long available = getAvailableInternalMemorySize(context);
			long total = getTotalInternalMemorySize(context);
			// For example, 1,610,612,736 bytes free out of 34,359,738,368 formats as
			// "1.50GB/32.00GB".
			return String.format("%s/%s",StringUtil.formatSize(available),StringUtil.formatSize(total));
		} catch (Throwable throwable) {
		}
		// Reached only when formatting throws, because the size methods already turn their own
		// failures into zero.
		return "unknown";
	}
	
	public static boolean externalMemoryAvailable(Context context) {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取手机内部剩余存储空间
	 */
	public static long getAvailableInternalMemorySize(Context context) {
		try {
			File path = context.getFilesDir();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both factors are longs here, so the product on large volumes does not overflow an
			// int.
			return availableBlocks * blockSize;
		} catch (Throwable t) {
			t.printStackTrace();
			// A failed read returns zero, the same value an empty disk would give.
			return 0l;
		}
	}

	/**
	 * 获取手机内部总的存储空间
	 */
	public static long getTotalInternalMemorySize(Context context) {
		try {
			File path = context.getFilesDir();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} catch (Throwable t) {
			t.printStackTrace();
			return 0l;
		}
	}

	/**
	 * 获取SDCARD剩余存储空间
	 */
	public static long getAvailableExternalMemorySize(Context context) {
		try {
			if (externalMemoryAvailable(context)) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				return availableBlocks * blockSize;
			} else {
				// Unmounted external storage reports zero, which cannot be told apart from a
				// failed read.
				return 0;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return 0l;
		}
	}

	/**
	 * 获取SDCARD总的存储空间
	 */
	private static long getTotalExternalMemorySize(Context context) {
		try {
			if (externalMemoryAvailable(context)) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				return totalBlocks * blockSize;
			} else {
				return 0;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return 0l;
		}
	}
}
