/*
 * Keeps a clock offset so that request timestamps follow server time. from adds the offset to the
 * local clock, and serverTime recomputes the offset from a response. The offset is loaded once
 * from stored config on the first call to from, and it is saved back whenever serverTime updates
 * it.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;

import org.json.JSONObject;

final class ThorTimestamp {

	/**
	 * Milliseconds to add to the local clock; zero until it is loaded or set.
	 */
	private static long offset = 0;

	private static boolean loadedOffset = false;

	public static long from(Context context) {
			
		if(!loadedOffset){
			
			Long tempOffset = ThorManager.getInstance().getLongConfig(ThorConfig.TIMESTAMP_OFFSET);

			AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
			if (adapteeManager!= null) {
				adapteeManager.log("thor-config-log","load offset:"+tempOffset);
			}
			if(tempOffset != null){
				offset = tempOffset;
			}
			loadedOffset = true;
		}
		// Example: a local clock of 1000000 and an offset of 500 give 1000500.
		return System.currentTimeMillis() + offset;
	}

    public static long getOffset(Context context) {
        // Returns the in-memory value only, without loading from config, so it is 0 before the
        // first call to from or serverTime.
        return offset;
    }

	/**
	 * Resets the offset to serverTime minus local time and saves it. A missing "serverTime" leaves
	 * the offset as it is.
	 */
	public static void serverTime(ThorResult result) {
		if (result == null) {
			return;
		}
		
		try {
			ThorStatus status = result.getStatus();
			if (status == null) {
				return;
			}
			
			long serverTime = 0l;
			Object object = status.getData();
			if (object == null) {
				return;
			}
			
			String json = null;
			
			if (object instanceof String) {
				json = (String) object;
			} else {
				json = object.toString();
			}
			
			JSONObject jsonObject = new JSONObject(json);
			if (!jsonObject.has("serverTime")) {
				return;
			}

			serverTime = jsonObject.optLong("serverTime");

			// Example: a serverTime of 1000500 read while the local clock is 1000000 gives an
			// offset of 500. A server clock behind the device gives a negative offset.
			offset = serverTime - System.currentTimeMillis();
			ThorManager.getInstance().setConfig(ThorConfig.TIMESTAMP_OFFSET, offset);
			AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
			if (adapteeManager!= null) {
				adapteeManager.log("thor-config-log","serverTime:"+serverTime);
				adapteeManager.log("thor-config-log","offset:"+offset);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
