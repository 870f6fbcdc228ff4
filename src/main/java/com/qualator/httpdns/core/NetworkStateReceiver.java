/*
 * Reacts to connectivity broadcasts by comparing NetworkManager's network key with the last key
 * seen. When the key changes, it clears the HTTP DNS caches through HttpDNSManager and reloads
 * them if a connection is up. The first broadcast received only records the key, so it triggers no
 * clearing.
 */
package com.qualator.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qualator.httpdns.cache.DomainCache;
import com.qualator.httpdns.network.NetworkManager;
import com.qualator.httpdns.util.Logger;

class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Static, so every instance in the process shares one baseline; null means no broadcast has
     * been handled yet.
     */
    private static String lastState;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {
                if (lastState == null) {
                    lastState = NetworkManager.getInstance(context).getNetworkKey();
                    Logger.log("[NetworkStateReceiver]=>onReceive()=>current sp and network => " + lastState);
                    return;
                }

                // NetworkManager is refreshed before the key is read; otherwise the comparison
                // would use stale network data.
                NetworkManager.getInstance(context).refresh();
                String currentState = NetworkManager.getInstance(context).getNetworkKey();
                // A null key leaves lastState unchanged, so the next non-null key is compared with
                // the older value.
                if (currentState != null && !currentState.equals(lastState)) {
                    lastState = currentState;
                    if (isNetworkConnected(context)) {
                        Logger.log("[NetworkStateReceiver]=>onReceive()=>sp or network changed ,now clean all cache and refresh cache => " + lastState);
                        clearCacheAndRefresh();
                    } else {
                        Logger.log("[NetworkStateReceiver]=>onReceive()=>sp or network changed ,now clean all cache => " + lastState);
                        clearCache();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            return networkinfo != null && networkinfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the saved server IP and every cached domain, then preloads the white domains again.
     * clearCache below does the same without the preload and is used when no network is connected.
     */
    public void clearCacheAndRefresh() {
        HttpDNSManager.getInstance().clearServerCache();
        DomainCache domainCache = HttpDNSManager.getInstance().getDomainCache();
        if (domainCache != null) {
            domainCache.clear();
        }
        HttpDNSManager.getInstance().preLoadAll();
    }

    public void clearCache() {
        HttpDNSManager.getInstance().clearServerCache();
        DomainCache domainCache = HttpDNSManager.getInstance().getDomainCache();
        if (domainCache != null) {
            domainCache.clear();
        }
    }
}
