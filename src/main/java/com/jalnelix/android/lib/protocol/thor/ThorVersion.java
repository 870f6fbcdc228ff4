/*
 * Holds one process-wide protocol version string, defaulting to "2.0". The first call to from
 * reads the configured version through ThorManager and logs it, keeping it only if non-empty;
 * later calls return the cached value, which updateVersion can overwrite.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;

final class ThorVersion {
    private static String version = "2.0";
    private static boolean loadedThorVersion = false;
    public static String from(Context context){
        if(!loadedThorVersion) {
            String newVersion = ThorManager.getInstance().getStringConfig(ThorConfig.THOR_VERSION);
            AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
            if (adapteeManager != null) {
                adapteeManager.log("thor-config-log", "load thorVersion:" + newVersion);
            }
            if(newVersion != null && newVersion.length() > 0){
                version = newVersion;
            }
            // Set even when the config value was null or empty, so the lookup is never retried.
            loadedThorVersion = true;
        }
        return version;
    }

    public static String getCachedVersion(){
        return version;
    }

    public static String updateVersion(String nv){
        if(nv != null && nv.length() != 0){
            version = nv;
        }else{
            // Null or empty input resets the value to the default instead of keeping the previous
            // one.
            version = "2.0";
        }

        return version;
    }
}
