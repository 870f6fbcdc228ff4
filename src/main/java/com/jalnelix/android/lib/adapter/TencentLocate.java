/*
 * Supplies the device location as strings, read from a last-known fix stored in the "thor_gps"
 * preferences, while starting the Tencent location SDK once in the background. The first
 * getLocation call that finds a location provider enabled builds a GpsManager and posts a
 * GpsStarter to the main thread, which sets the coordinate type and requests periodic updates.
 * Updates that arrive later are kept inside GpsManager, while getLocation keeps answering from the
 * stored preference.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.jalnelix.android.lib.adaptee.LocationProvider;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Tencent location provider based on tencent location sdk
 */
public final class TencentLocate implements LocationProvider {

    /**
     * Holds the result of the latest successful getLocation call.
     */
    private LocationInfo location = new LocationInfo();

    private Context context;

    private GpsManager gpsManager;

    public TencentLocate(Context context) {
        try {
            // fails fast when the tencent location sdk is missing
            Class tencentLocationManager = TencentLocationManager.class;
        } catch (NoClassDefFoundError e) {
            throw new NoClassDefFoundError("please compile tencent location sdk");
        }
        this.context = context;
    }

    @Override
    public LocationInfo getLocation() {
        // Checked first, so with both the GPS and network providers off no GpsManager is created
        // and null is returned.
        if (!GpsManager.isGpsEnabled(context)) {
            Log.e("location", "disable");
            return null;
        }
        if (gpsManager == null) {
            // Double-checked locking on the class object: only the first caller to see null
            // creates the manager and posts the starter, and later calls skip both.
            synchronized (TencentLocate.class) {
                if (gpsManager == null) {
                    gpsManager = new GpsManager(context, new LogFailCallback());
                    // Posting to the main looper makes the SDK start on the main thread whatever
                    // thread called getLocation; this call returns without waiting for it.
                    new Handler(Looper.getMainLooper()).post(new GpsStarter(gpsManager));
                }
            }
        }
        // Example: stored {"latitude":30.5} gives longitude "0.0", latitude "30.5" and altitude
        // "0.0", since absent fields default to 0; no stored value gives null.
        GpsManager.LastKnownLocation lastKnownLocation = GpsManager.loadLastKnownLocation(context);
        if (lastKnownLocation == null) {
            return null;
        }
        // Each call fills its own LocationInfo instance, so earlier callers keep their values.
        LocationInfo result = new LocationInfo();
        result.setAltitude(String.valueOf(lastKnownLocation.altitude));
        result.setLatitude(String.valueOf(lastKnownLocation.latitude));
        result.setLongitude(String.valueOf(lastKnownLocation.longitude));
        location = result;
        return result;
    }

    static class LogFailCallback implements GpsManager.FailCallback {
        @Override
        public void onFail(String msg) {
            Log.e("location", String.format("onFail ms %s", msg));
        }
    }

    /**
     * Owns one SDK subscription: start registers the listener once, and the listener overwrites
     * location with each fix that reports ERROR_OK.
     */
    static class GpsManager {

        public interface FailCallback {
            void onFail(String reason);
        }

        private class LocationListener implements TencentLocationListener {

            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                // Fixes with any error code are dropped, so location keeps the last good fix.
                if (error == TencentLocation.ERROR_OK) {
                    GpsManager.this.location = location;
                }
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }

        }

        private FailCallback callback;
        private Context context;

        private long intervalMs;
        private int requestLevel;

        private TencentLocation location;
        private LocationListener listener;
        private volatile boolean started;

        public GpsManager(Context context, FailCallback callback) {
            // Keeps the application context, so the manager does not hold on to the caller's
            // context.
            this.context = context.getApplicationContext();
            this.callback = callback;
            this.listener = new LocationListener();
        }

        public boolean isStarted() {
            return started;
        }

        public void start(long ms, int level) {
            // started is set before the SDK calls and cleared on failure, so a repeated start is
            // ignored while a failed one can be retried.
            if (isStarted()) {
                return;
            }
            started = true;
            intervalMs = ms;
            requestLevel = level;
            try {
                final TencentLocationManager manager = TencentLocationManager.getInstance(context);
                // Seeds location with the SDK's cached fix before any update arrives; that fix may
                // be null.
                location = manager.getLastKnownLocation();
                TencentLocationRequest request = TencentLocationRequest.create();
                request.setInterval(intervalMs);
                request.setRequestLevel(3);
                manager.requestLocationUpdates(request, listener);
            } catch (Throwable e) {
                e.printStackTrace();
                started = false;
                if (callback != null) {
                    callback.onFail(e.getMessage());
                }
            }
        }

        /**
         * Changes the type only when it differs from the current one; failures are printed and
         * ignored.
         */
        public static void setCoordinateType(int type, Context context) {
            try {
                final TencentLocationManager manager = TencentLocationManager.getInstance(context);
                if (manager.getCoordinateType() != type) {
                    manager.setCoordinateType(type);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public static boolean isGpsEnabled(Context context) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return false;
            }
            boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Either provider is enough: GPS off with network on still counts as enabled.
            return enabled || networkEnabled;
        }


        public static LastKnownLocation loadLastKnownLocation(Context context) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("thor_gps",
                        Context.MODE_PRIVATE);
                String gpsInfosStr = prefs.getString("gps_info", null);
                // A missing or empty string returns null; malformed JSON is caught and also gives
                // null.
                if (!TextUtils.isEmpty(gpsInfosStr)) {
                    JSONObject ogjson = new JSONObject(gpsInfosStr);
                    LastKnownLocation lastKnownLocation = new LastKnownLocation();
                    lastKnownLocation.longitude = ogjson.optDouble("longitude", 0);
                    lastKnownLocation.latitude = ogjson.optDouble("latitude", 0);
                    lastKnownLocation.altitude = ogjson.optDouble("altitude", 0);
                    return lastKnownLocation;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * loadLastKnownLocation fills only longitude, latitude and altitude; the other fields stay
         * 0 or null.
         */
        public static class LastKnownLocation implements Serializable {

            public double longitude;
            public double latitude;
            public double altitude;
            public double accuracy;
            public String nation;
            public String province;
            public String city;
            public String cityCode;
            public String district;
            public String town;
            public String village;
            public String street;
            public String streetNo;
            public String address;

            @Override
            public String toString() {
                return "LastKnownLocation{" +
                        "longitude=" + longitude +
                        ", latitude=" + latitude +
                        ", altitude=" + altitude +
                        ", accuracy=" + accuracy +
                        ", nation='" + nation + '\'' +
                        ", province='" + province + '\'' +
                        ", city='" + city + '\'' +
                        ", cityCode='" + cityCode + '\'' +
                        ", district='" + district + '\'' +
                        ", town='" + town + '\'' +
                        ", village='" + village + '\'' +
                        ", street='" + street + '\'' +
                        ", streetNo='" + streetNo + '\'' +
                        ", address='" + address + '\'' +
                        '}';
            }
        }

    }

    static class GpsStarter implements Runnable {

        GpsManager manager;

        GpsStarter(GpsManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            if (manager == null) {
                return;
            }
            // Runs on the main thread through the Handler post; the coordinate type is set before
            // start, which then asks for updates every 3000 ms.
            GpsManager.setCoordinateType(1, manager.context);
            manager.start(3000, 50);
        }

    }

}
