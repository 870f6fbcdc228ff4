/*
 * Reports whether the device has an active network and classifies it as Wi-Fi, 2G, 3G, 4G, unknown
 * or unconnected, using the platform ConnectivityManager. One lazily created instance serves all
 * callers and keeps no other state, so its methods can be called in any order. Every query reads
 * the active NetworkInfo afresh, either through getNetworkInfo or straight from the connectivity
 * service. Each query method catches any Throwable, prints it and answers null, false or
 * NETWORK_TYPE_UNCONNECTED instead of throwing. The isConnect2G, isConnect3G and isConnect4G
 * checks and getNetworkType use the same lists of mobile subtype codes.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

class Connectivity {
    /**
     * Values returned by getNetworkType; they are declared as short and widened to int on return.
     */
    public static final short NETWORK_TYPE_WIFI = 1;
    public static final short NETWORK_TYPE_2G = 2;
    public static final short NETWORK_TYPE_3G = 3;
    public static final short NETWORK_TYPE_4G = 4;
    /**
     * Zero means a network exists but can't be classified, while -1 covers no context, no active
     * network, a network not yet connected, or an error while querying.
     */
    public static final short NETWORK_TYPE_UNKNOWN = 0;
    public static final short NETWORK_TYPE_UNCONNECTED = -1;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile Connectivity mInstance;

    public static Connectivity getInstance() {
        // The unlocked first check skips synchronization once the instance exists; the second
        // check inside the lock stops two threads that both saw null from each creating an
        // instance.
        if (null == mInstance) {
            synchronized (Connectivity.class) {
                if (null == mInstance) {
                    mInstance = new Connectivity();
                }
            }
        }
        return mInstance;
    }

    private Connectivity() {
    }

    /**
     * Returns the active network's info, or null when context is null, the connectivity service is
     * unavailable, there is no active network, or the lookup throws.
     */
    public NetworkInfo getNetworkInfo(Context context) {
        if (null == context) {
            return null;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                return cm.getActiveNetworkInfo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only for a fully connected active network; a network that is still connecting counts as
     * false here.
     */
    public boolean isConnected(Context context) {
        if (null == context) {
            return false;
        }

        try {
            NetworkInfo ni = Connectivity.getInstance().getNetworkInfo(context);
            return (ni != null && ni.isConnected());
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looser than isConnected: a network that is still connecting counts as true.
     */
    public boolean isConnectedOrConnecting(Context context) {
        if (null == context) {
            return false;
        }

        try {
            NetworkInfo ni = Connectivity.getInstance().getNetworkInfo(context);
            return (ni != null && ni.isConnectedOrConnecting());
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isConnectedWifi(Context context) {
        if (null == context) {
            return false;
        }

        try {
            NetworkInfo ni = Connectivity.getInstance().getNetworkInfo(context);
            // isConnectedOrConnecting is evaluated first, so getType is only called after a live
            // network was reported; the state check and this type check each query the active
            // network separately.
            return (isConnectedOrConnecting(context) && ni.getType() == ConnectivityManager.TYPE_WIFI);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isConnectedMobile(Context context) {
        if (null == context) {
            return false;
        }

        try {
            NetworkInfo ni = Connectivity.getInstance().getNetworkInfo(context);
            // Same short-circuit as isConnectedWifi, but matches the mobile transport instead of
            // Wi-Fi.
            return (isConnectedOrConnecting(context) && ni.getType() == ConnectivityManager.TYPE_MOBILE);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike isConnectedMobile, this inspects only the transport type and subtype, not whether the
     * network is connected.
     */
    public boolean isConnect2G(Context context) {
        if (null == context) {
            return false;
        }

        try {
            NetworkInfo ni = Connectivity.getInstance().getNetworkInfo(context);
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = ni.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    // The raw subtype value 16 is also counted as 2G.
                    case 16:
                        return true;
                    default:
                        return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isConnect3G(Context context) {
        if (null == context) {
            return false;
        }

        try {
            NetworkInfo ni = Connectivity.getInstance().getNetworkInfo(context);
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = ni.getSubtype();
                // The subtype name is checked as well, so a network whose code is not listed still
                // counts as 3G when its name is TD-SCDMA, WCDMA or CDMA2000, ignoring case.
                String networkTypeName = ni.getSubtypeName();
                return (networkType == TelephonyManager.NETWORK_TYPE_UMTS ||
                        networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                        networkType == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                        networkType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                        networkType == TelephonyManager.NETWORK_TYPE_HSUPA ||
                        networkType == TelephonyManager.NETWORK_TYPE_HSPA ||
                        networkType == TelephonyManager.NETWORK_TYPE_EVDO_B ||
                        networkType == TelephonyManager.NETWORK_TYPE_EHRPD ||
                        networkType == TelephonyManager.NETWORK_TYPE_HSPAP ||
                        networkType == 17 ||
                        "TD-SCDMA".equalsIgnoreCase(networkTypeName) ||
                        "WCDMA".equalsIgnoreCase(networkTypeName) ||
                        "CDMA2000".equalsIgnoreCase(networkTypeName));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isConnect4G(Context context) {
        if (null == context) {
            return false;
        }

        try {
            NetworkInfo ni = Connectivity.getInstance().getNetworkInfo(context);
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = ni.getSubtype();
                // LTE and the raw subtype values 18 and 19 count as 4G; any other mobile subtype
                // gives false.
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return true;
                } else if (networkType == 18) {
                    return true;
                } else if (networkType == 19) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unlike the boolean checks, a missing connectivity service gives NETWORK_TYPE_UNKNOWN, while
     * no context, no active network or a thrown error gives NETWORK_TYPE_UNCONNECTED.
     */
    public int getNetworkType(Context context) {
        if (null == context) {
            return NETWORK_TYPE_UNCONNECTED;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return NETWORK_TYPE_UNKNOWN;
            }

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return NETWORK_TYPE_UNCONNECTED;
            }

            // Both checks must pass, so a network that is available but still connecting is
            // reported as unconnected.
            if (activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NETWORK_TYPE_WIFI;
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Example: an LTE subtype returns NETWORK_TYPE_4G (4), UMTS returns
                    // NETWORK_TYPE_3G (3) and EDGE returns NETWORK_TYPE_2G (2).
                    switch (activeNetInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case 16:
                            return NETWORK_TYPE_2G;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case 17:
                            return NETWORK_TYPE_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case 18:
                        case 19:
                            return NETWORK_TYPE_4G;
                        default:
                            //按子类型名识别 WCDMA、CDMA2000、TD-SCDMA 等 3G 网络
                            String subtypeName = activeNetInfo.getSubtypeName();
                            // Reached only for codes outside every case above; a name matching
                            // none of the three gives NETWORK_TYPE_UNKNOWN.
                            if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subtypeName.equalsIgnoreCase("WCDMA")
                                    || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                return NETWORK_TYPE_3G;
                            } else {
                                return NETWORK_TYPE_UNKNOWN;
                            }
                    }
                } else {
                    // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, is
                    // reported as unknown rather than unconnected.
                    return NETWORK_TYPE_UNKNOWN;
                }
            } else {
                return NETWORK_TYPE_UNCONNECTED;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return NETWORK_TYPE_UNCONNECTED;
        }
    }
}
