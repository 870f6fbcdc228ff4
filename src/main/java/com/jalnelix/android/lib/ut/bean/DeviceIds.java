/*
 * Holds the device identifiers and converts them to and from a small JSON string. fromJson reads
 * only "cuid" and "suid" into an existing instance and returns false instead of throwing. toJson
 * writes the same two keys, adding device details from DeviceInfo in debug mode, and falls back to
 * the plain ids if anything fails.
 */
package com.jalnelix.android.lib.ut.bean;

import com.jalnelix.android.lib.ut.device.DeviceInfo;

import org.json.JSONObject;

/**
 * Device Ids
 */

public class DeviceIds {
    public String suid;
    public String cuid;
    public String oaid;

    /**
     * Assigns cuid before reading suid, so input that has "cuid" but no usable "suid" still
     * changes deviceIds.cuid while returning false; oaid is never read.
     */
    public static boolean fromJson(DeviceIds deviceIds, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            deviceIds.cuid = jsonObject.getString("cuid");
            deviceIds.suid = jsonObject.getString("suid");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns "" only when even the plain two-key object cannot be built; any failure in the debug
     * branch, such as a DeviceInfo call throwing, drops all debug fields.
     */
    public static String toJson(DeviceIds deviceIds, boolean debugMode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cuid", deviceIds.cuid);
            jsonObject.put("suid", deviceIds.suid);
            // Debug output adds extra device fields.
            if (debugMode) {
                //debug用
                jsonObject.put("suid_debug", deviceIds.suid);
                // String.valueOf turns a null result into the text "null", so these keys are
                // always present in debug output.
                jsonObject.put("imei", String.valueOf(DeviceInfo.imei()));
                jsonObject.put("mac", String.valueOf(DeviceInfo.macAddress()));
                jsonObject.put("machineName", String.valueOf(DeviceInfo.deviceModel()));
            }
            return jsonObject.toString();
        } catch (Throwable e) {
            // fall back to the plain ids only
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cuid", deviceIds.cuid);
                jsonObject.put("suid", deviceIds.suid);
                return jsonObject.toString();
            } catch (Exception exception) {
                return "";
            }
        }
    }
}
