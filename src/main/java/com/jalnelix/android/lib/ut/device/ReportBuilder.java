/*
 * Builds one JSON report string from device data, event fields and reserve values. A caller gets
 * an instance from create(), sets event fields with setters that ignore empty input, and usually
 * calls fillDeviceInfo to copy current values from DeviceInfo into the payload. build then lets an
 * optional PayloadFiller edit the payload before toJson serializes it. toJson refreshes reserve5
 * from the shared GlobalArgs data, fills a missing app key from the manifest, writes one flat
 * object, and removes null and blank entries from args, nested ones included.
 */
package com.jalnelix.android.lib.ut.device;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc ReportBuilder
 */
public class ReportBuilder {

    /**
     * Every field stays null until fillDeviceInfo or a PayloadFiller sets it.
     */
    private ReportPayload payload = new ReportPayload();
    /**
     * Only reserve5 is ever changed here, by loadServerTimestamp, so reserve3, reserve4, reserves
     * and seq are always written with their defaults.
     */
    private ReserveData deviceInfo = new ReserveData();

    private String reserve1 = "";
    private String serverTimestamp = "";

    private String page = "";
    private String eventId = "";
    private String arg1 = "";
    private String arg2 = "";
    private String arg3 = "";
    private String reserve2 = "";
    private JSONObject args = new JSONObject();

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static ReportBuilder create() {
        return new ReportBuilder();
    }

    private ReportBuilder() {
    }

    /**
     * Like the other string setters, an empty or null value is ignored, so a field cannot be
     * cleared once set and otherwise stays "".
     */
    public ReportBuilder setEventId(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return this;
        }
        this.eventId = eventId;
        return this;
    }

    public ReportBuilder setPage(String page) {
        if (TextUtils.isEmpty(page)) {
            return this;
        }
        this.page = page;
        return this;
    }

    /**
     * Null or empty input keeps the current object. A non-empty object is stored by reference, and
     * toJson later removes null and blank entries from that same object, so the caller's
     * JSONObject is changed too.
     */
    public ReportBuilder setArgs(JSONObject args) {
        if (args != null && args.length() != 0) {
            this.args = args;
        }
        return this;
    }

    public ReportBuilder setArg1(String arg1) {
        if (TextUtils.isEmpty(arg1)) {
            return this;
        }
        this.arg1 = arg1;
        return this;
    }

    public ReportBuilder setArg2(String arg2) {
        if (TextUtils.isEmpty(arg2)) {
            return this;
        }
        this.arg2 = arg2;
        return this;
    }

    public ReportBuilder setArg3(String arg3) {
        if (TextUtils.isEmpty(arg3)) {
            return this;
        }
        this.arg3 = arg3;
        return this;
    }

    public ReportBuilder setReserve1(String reserve1) {
        if (TextUtils.isEmpty(reserve1)) {
            return this;
        }
        this.reserve1 = reserve1;
        return this;
    }

    public ReportBuilder setReserve2(String reserve2) {
        if (TextUtils.isEmpty(reserve2)) {
            return this;
        }
        this.reserve2 = reserve2;
        return this;
    }

    /**
     * Reads every value fresh from DeviceInfo on each call; userId, buyerId and cuid all take
     * DeviceInfo.cuid().
     */
    public ReportBuilder fillDeviceInfo() {
        payload.protocolVersion = DeviceInfo.sdkVersion();
        payload.os = DeviceInfo.osName();
        payload.osVersion = DeviceInfo.osVersion();
        payload.brand = DeviceInfo.brand();
        payload.cpu = DeviceInfo.cpuAbi();
        payload.cpuDevice = DeviceInfo.cpuBitness();
        payload.deviceModel = DeviceInfo.deviceModel();
        payload.deviceId = DeviceInfo.deviceId();
        payload.resolution = DeviceInfo.screenResolution();
        payload.carrier = DeviceInfo.networkOperatorName();
        payload.language = DeviceInfo.language();
        payload.appVersion = DeviceInfo.appVersionName();
        payload.imei = DeviceInfo.imei();
        payload.imsi = DeviceInfo.imsi();
        payload.channel = DeviceInfo.channel();
        payload.sdkVersion = DeviceInfo.resourceVersion();
        payload.lon = DeviceInfo.longitude();
        payload.lat = DeviceInfo.latitude();
        payload.access = DeviceInfo.access();
        payload.accessSubtype = DeviceInfo.accessSubtype();
        payload.localTimestamp = DeviceInfo.timestamp();
        payload.clientIp = DeviceInfo.clientIp();
        payload.userId = DeviceInfo.cuid();
        payload.formatUserId = DeviceInfo.formatUserId();
        payload.shopId = DeviceInfo.shopId();
        payload.buyerId = DeviceInfo.cuid();
        payload.phoneNumber = DeviceInfo.phoneNumber();
        payload.appKey = DeviceInfo.appKey();
        payload.sdkType = DeviceInfo.sdkName();
        payload.cuid = DeviceInfo.cuid();
        payload.suid = DeviceInfo.suid();
        payload.sessionId = DeviceInfo.sessionId();
        payload.mac = DeviceInfo.macAddress();
        payload.wifiProxy = DeviceInfo.proxyEnabled();
        payload.rooted = DeviceInfo.rooted();
        payload.oaid = DeviceInfo.oaid();
        // The biz code is appended with no separator; for example, appVersion "2.3.0" and bizCode
        // "B" give "2.3.0B".
        String bizCode = DeviceInfo.bizCode();
        if (!TextUtils.isEmpty(bizCode)) {
            payload.appVersion += bizCode;
        }
        // report a missing cuid or suid
        if (TextUtils.isEmpty(payload.cuid) || TextUtils.isEmpty(payload.suid)) {
            Map<String, Object> map = new HashMap<>();
            map.put("x-origin", "WindTrack");
            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(6013)
                    .setArg1(payload.cuid)
                    .setArg2(payload.suid)
                    .setArgs(map)
                    .build());
        }
        return this;
    }

    /**
     * A null filler skips the callback. Edits made by the filler override fillDeviceInfo only if
     * fillDeviceInfo ran before build.
     */
    public String build(PayloadFiller payloadFiller) {
        if (payloadFiller != null) {
            payloadFiller.fill(payload);
        }
        return toJson();
    }

    public String toJson() {
        // Runs first so that reserve5 has its current value when it is written below.
        loadServerTimestamp();
        JSONObject jsonObject = new JSONObject();
        try {
            // The fallback result stays in payload.appKey for later calls. This lookup comes
            // before any put, so if it throws, for example because the manifest has no meta-data,
            // the catch returns "{}".
            if (TextUtils.isEmpty(payload.appKey)) {
                payload.appKey = WDUT.getApplication().getPackageManager().
                        getApplicationInfo(WDUT.getApplication().getPackageName(),
                                PackageManager.GET_META_DATA).metaData.getString("app_key");
            }
            jsonObject.put("protocol_version", payload.protocolVersion);
            jsonObject.put("client_ip", payload.clientIp);
            jsonObject.put("imei", payload.imei);
            jsonObject.put("imsi", payload.imsi);

            jsonObject.put("brand", payload.brand);
            jsonObject.put("cpu", payload.cpu);
            jsonObject.put("cpu_device", payload.cpuDevice);
            jsonObject.put("device_id", payload.deviceId);
            jsonObject.put("device_model", payload.deviceModel);
            jsonObject.put("resolution", payload.resolution);
            jsonObject.put("carrier", payload.carrier);
            jsonObject.put("access", payload.access);
            jsonObject.put("access_subtype", payload.accessSubtype);

            jsonObject.put("channel", payload.channel);
            jsonObject.put("app_key", payload.appKey);
            jsonObject.put("app_version", payload.appVersion);
            jsonObject.put("phone_number", payload.phoneNumber);
            jsonObject.put("language", payload.language);
            jsonObject.put("os", payload.os);
            jsonObject.put("os_version", payload.osVersion);

            jsonObject.put("sdk_type", payload.sdkType);
            jsonObject.put("sdk_version", payload.sdkVersion);
            jsonObject.put("session_id", payload.sessionId);

            // Any exception from this point on stops serialization, and the keys written so far
            // are still returned.
            jsonObject.put("reserve1", reserve1);
            jsonObject.put("reserve2", reserve2);

            jsonObject.put("reserve3", deviceInfo.reserve3);
            jsonObject.put("reserve4", deviceInfo.reserve4);
            jsonObject.put("reserve5", deviceInfo.reserve5);
            // Guards against reserves being set to null; put with a null value would remove the
            // key.
            jsonObject.put("reserves", deviceInfo.reserves == null ? new JSONObject() : deviceInfo.reserves);

            jsonObject.put("local_timestamp", payload.localTimestamp);
            jsonObject.put("seq", deviceInfo.seq);
            jsonObject.put("server_timestamp", serverTimestamp);

            jsonObject.put("cuid", payload.cuid);
            jsonObject.put("suid", payload.suid);
            jsonObject.put("lat", payload.lat);
            jsonObject.put("lon", payload.lon);
            jsonObject.put("buyer_id", payload.buyerId);
            jsonObject.put("user_id", payload.userId);
            jsonObject.put("format_user_id", payload.formatUserId);
            jsonObject.put("shop_id", payload.shopId);
            jsonObject.put("mac", payload.mac);
            jsonObject.put("rooted", payload.rooted);
            jsonObject.put("wifi_proxy", payload.wifiProxy);
            jsonObject.put("oaid", payload.oaid);

            jsonObject.put("page", page);
            jsonObject.put("event_id", eventId);
            jsonObject.put("arg1", arg1);
            jsonObject.put("arg2", arg2);
            jsonObject.put("arg3", arg3);
            // filterNulls prunes args in place; a null args is written as an empty object.
            jsonObject.put("args", args == null ? new JSONObject() : filterNulls(args));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Removes null, empty and "null" values, recursing into nested objects and arrays.
     */
    private JSONObject filterNulls(JSONObject args) {
        // Entries are removed through the key iterator, so args itself shrinks. An entry is
        // removed if it is JSON null, prints as "", or prints as "null" in any case and with any
        // surrounding spaces. For example, {"a":"", "b":" NULL", "c":"x", "d":{"e":"null"}}
        // becomes {"c":"x", "d":{}}. An emptied nested object stays, because it is checked before
        // it is pruned and prints as "{}". An exception stops the loop and leaves the remaining
        // keys unfiltered.
        if (args == null) {
            return args;
        }
        try {
            Iterator<String> keys = args.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = args.opt(key);
                if (args.isNull(key) || TextUtils.isEmpty(value.toString()) || TextUtils.equals("null", value.toString().trim().toLowerCase())) {
                    keys.remove();
                } else {
                    if (value instanceof JSONArray) {
                        JSONArray array = ((JSONArray) value);
                        // An empty array is kept as it is; only non-empty ones are searched for
                        // nested objects.
                        if (array.length() < 1) {
                            continue;
                        }
                        filterArray(array);
                    }

                    if (value instanceof JSONObject) {
                        filterNulls((JSONObject) value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return args;

    }

    /**
     * Array elements are never removed; only objects found inside the array, at any depth, are
     * pruned. For example, ["", null, {"k":""}] becomes ["", null, {}].
     */
    private void filterArray(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            if (array.isNull(i)) {
                continue;
            }
            Object value = array.opt(i);

            if (value instanceof JSONObject) {
                filterNulls((JSONObject) value);
            }
            if (value instanceof JSONArray) {
                filterArray((JSONArray) value);
            }
        }

    }

    /**
     * Copies reserve5 from the shared GlobalArgs reserve data only when it is non-empty. An empty
     * global value therefore leaves the one copied earlier, which carries over to later toJson
     * calls on the same builder.
     */
    private void loadServerTimestamp() {
        ReserveData reserveData = com.jalnelix.android.lib.ut.data.GlobalArgs.getInstance().getReserveData();
        if (!TextUtils.isEmpty(reserveData.reserve5)) {
            deviceInfo.reserve5 = reserveData.reserve5;
        }
    }


    /**
     * Plain holder for device and user fields. cpuDevice is an int and is written as a number, and
     * any String field left null is left out of the JSON because put with null removes the key.
     */
    public static final class ReportPayload {

        public String appKey;
        public String sdkType;
        public String cuid;
        public String suid;
        public String sessionId;
        public String shopId;
        public String mac;
        public String rooted;
        public String wifiProxy;
        public String oaid;

        public String protocolVersion;
        public String os;
        public String osVersion;
        public String brand;
        public String cpu;
        public int cpuDevice;
        public String deviceModel;
        public String deviceId;
        public String resolution;
        public String carrier;
        public String language;
        public String appVersion;
        public String imei;
        public String imsi;
        public String channel;
        public String sdkVersion;
        public String lon;
        public String lat;
        public String access;
        public String accessSubtype;
        public String localTimestamp;
        public String clientIp;
        public String userId;
        public String formatUserId;
        public String buyerId;
        public String phoneNumber;
    }

    /**
     * All fields start non-null, so a report written from the defaults has "", or an empty object
     * for reserves, instead of missing keys. GlobalArgs returns this same type as the source of
     * reserve5.
     */
    public static final class ReserveData {
        public String       reserve3 = "";
        public String       reserve4 = "";
        public String       reserve5 = "";
        public JSONObject reserves = new JSONObject();
        public String       seq = "";
    }
}
