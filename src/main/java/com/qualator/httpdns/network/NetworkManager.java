/*
 * Holds the current network key, built from operator and network names that refresh recomputes
 * through NetworkUtil. getNetworkKey returns null until refresh has run, and the names keep their
 * initial defaults until then.
 */
package com.qualator.httpdns.network;

import android.content.Context;

import com.qualator.httpdns.core.HttpDNSManager;
import com.qualator.httpdns.util.Logger;
import com.qualator.httpdns.util.NetworkUtil;

public class NetworkManager {

    private String networkKey;
    private String networkName = "未知网络";
    private String operatorName = "未知运营商";

    private volatile static NetworkManager instance;

    /**
     * Double-checked lazy singleton that locks on the HttpDNSManager class. Only the first
     * caller's context is used; later contexts are ignored.
     */
    public static NetworkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpDNSManager.class) {
                if (instance == null) {
                    instance = new NetworkManager(context);
                }
            }
        }
        return instance;
    }

    private Context context;

    private NetworkManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        this.context = context.getApplicationContext();
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public void refresh() {
        if (context == null) {
            return;
        }
        int networkType = NetworkUtil.getNetworkType(context);
        int operatorType = NetworkUtil.getOperatorType(context);
        networkName = NetworkUtil.getNetworkName(networkType);

        // For network type 1, the operator name comes from the context-based lookup instead of the
        // operator type.
        if (networkType != 1) {
            operatorName = NetworkUtil.getOperatorName(operatorType);
        } else {
            operatorName = NetworkUtil.getNetworkOperatorName(context);
        }
        // Example: operator name O and network name N give the key O-N.
        networkKey = operatorName + "-" + networkName;
        Logger.log("[NetworkManager]=>init()=>init sp:" + networkKey);
    }

}
