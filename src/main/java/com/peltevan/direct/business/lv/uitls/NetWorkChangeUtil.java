/*
 * Fans connectivity changes out to registered listeners through one shared instance. addListener
 * registers a broadcast receiver on the application context when the first listener arrives, and
 * removeListener unregisters it when the last one leaves. On a connectivity broadcast the receiver
 * calls notifyListeners, which reads the current network type and hands each listener its
 * NetStatus mapping. isFlowNetwork runs the same cellular check as a direct query.
 */
package com.peltevan.direct.business.lv.uitls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import lib.live.base.util.common.helper.NetworkUtil;

import com.peltevan.direct.application.WDLiveApp;
import com.qualator.framework.annotation.Export;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 网络监听进行通知
 */
@Export
public class NetWorkChangeUtil {
    public List<NetStatusListener> listeners = new ArrayList<>();
    public static NetWorkChangeUtil instance;

    public static NetWorkChangeUtil getInstance(){
        if(instance != null){
            return instance;
        }
        synchronized (NetWorkChangeUtil.class){
            // The second check inside the lock stops two threads that both passed the first check
            // from creating two instances.
            if(instance == null){
                instance = new NetWorkChangeUtil();
            }
        }
        return instance;
    }

    public static boolean isFlowNetwork(){
        String netType = NetworkUtil.getNetType(WDLiveApp.WDLiveAppContext);
        if(TextUtils.isEmpty(netType)){
            return false;
        }
        return TextUtils.equals("2G",netType) || TextUtils.equals("3G",netType) || TextUtils.equals("4G",netType);
    }
    /**
     * defined net status
     */
    @Export
    public static enum NetStatus{
        TYPE_WIFI,
        TYPE_4G,
        TYPE_3G,
        TYPE_2G,
        UN_KNOW;

        public static NetStatus map(String netType){
            if(TextUtils.isEmpty(netType)){
                return NetStatus.UN_KNOW;
            }
            // Matching is exact and case-sensitive: "wifi" must be lower case and the cellular
            // types upper case, so "WIFI" or "5G" map to UN_KNOW.
            if("wifi".equals(netType)){
                return TYPE_WIFI;
            }else if("2G".equals(netType)){
                return TYPE_2G;
            }else if("3G".equals(netType)){
                return TYPE_3G;
            }else if("4G".equals(netType)){
                return TYPE_4G;
            }
            return UN_KNOW;
        }

        public static boolean isFlow(NetStatus netStatus){
            if(netStatus == null){
                return false;
            }
            return netStatus == TYPE_2G || netStatus == TYPE_3G || netStatus == TYPE_4G;
        }
    }

    /**
     * Define interface to notify user NetStatus
     */
    @Export
    public static interface NetStatusListener{
        void onNetStatusChanged(NetStatus netStatus);
    }

    /**
     * ADD NetStatusListener
     */
    public void addListener(NetStatusListener listener, Context context){
        // A listener that is already present is ignored, so each listener is notified once per
        // change.
        if(listeners.contains(listener)){
            return;
        }
        // Registration happens only when the list goes from empty to one entry, which pairs with
        // the unregister in removeListener. The receiver object is created once and reused for
        // later cycles.
        if(listeners.isEmpty()){
            if(receiver == null){
                receiver = new NetChangeBroadCastReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络变化
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGE");//WIFI变化
            intentFilter.addAction("android.net.conn.STATE_CHANGE");
            WDLiveApp.WDLiveAppContext.registerReceiver(receiver,intentFilter);
        }
        listeners.add(listener);
    }

    /**
     * REMOVE NetStatusListener; the receiver is unregistered when the last listener leaves.
     */
    public void removeListener(NetStatusListener listener){
        // Unregisters only when the remove took an entry out and left the list empty; removing an
        // unknown listener leaves the receiver registered.
        if(listeners.remove(listener) && listeners.isEmpty()){
            WDLiveApp.WDLiveAppContext.unregisterReceiver(receiver);
        }
    }

    public void notifyListeners(){
        if(listeners.isEmpty()){
            return;
        }
        for(NetStatusListener listener:listeners){
            // The network type is read again for each listener, so listeners can see different
            // values if the network changes during the loop.
            listener.onNetStatusChanged(NetStatus.map(NetworkUtil.getNetType(WDLiveApp.WDLiveAppContext)));
        }
    }

    @Export
    public class NetChangeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also admits two wifi-related actions, but only CONNECTIVITY_ACTION
            // triggers a notification; the others are received and dropped.
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                getInstance().notifyListeners();
            }
        }
    }
    public NetChangeBroadCastReceiver receiver;
}
