/*
 * Reads the CUID, SUID and OAID identifiers from the DeviceIdService that the AdapteeManager
 * exposes. Each getter returns an empty string when either the manager or its provider is missing.
 * Otherwise it returns whatever the provider gives, unchanged.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adaptee.DeviceIdService;

class ThorStatisticsProvider {

    /**
     * The manager and provider are looked up on every call, so a provider registered later is
     * picked up.
     */
    static String getCUID(Context context) {
        AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
        if (adapteeManager != null) {
            DeviceIdService statisticsProvider = adapteeManager.getStatisticsProvider();
            if (statisticsProvider != null) {
                return statisticsProvider.getCuid(context);
            }
        }
        return "";
    }

    static String getSUID(Context context) {
        AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
        if (adapteeManager != null) {
            DeviceIdService statisticsProvider = adapteeManager.getStatisticsProvider();
            if (statisticsProvider != null) {
                return statisticsProvider.getSuid(context);
            }
        }
        return "";
    }

    static String getOAID(Context context) {
        AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
        if (adapteeManager != null) {
            DeviceIdService statisticsProvider = adapteeManager.getStatisticsProvider();
            if (statisticsProvider != null) {
                return statisticsProvider.getOaid(context);
            }
        }
        return "";
    }
}
