/*
 * Holds a plugin's parsed package data: its application info, component arrays, intent filters
 * keyed by component, service lists and dependencies. It carries them across processes as a
 * Parcelable. The constructor that takes a Parcel reads fields in exactly the order writeToParcel
 * writes them, so adding, removing or reordering a field must be done in both places. The
 * no-argument constructor leaves strings and arrays null, and maps and lists empty, for the caller
 * to fill.
 */
package com.qualator.framework.bundle;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginComponentInfo implements Parcelable {
    public ApplicationInfo applicationInfo;
    public String packageName;
    public String versionName;
    /**
     * Maps must stay non-null, because writeToParcel calls size() on them.
     */
    public Map<String, List<IntentFilter>> receiverFilters = new HashMap<String, List<IntentFilter>>();
    public Map<String, List<IntentFilter>> activityFilters = new HashMap<String, List<IntentFilter>>();

    public List<PluginInfo.LocalServiceInfo> localServices = new ArrayList<PluginInfo.LocalServiceInfo>();
    public List<PluginInfo.LocalServiceInfo> publicServices = new ArrayList<PluginInfo.LocalServiceInfo>();
    public List<PluginInfo.DependentInfo> dependencies = new ArrayList<PluginInfo.DependentInfo>();
    public ActivityInfo[] activities;
    public ActivityInfo[] receivers;
    public ServiceInfo[] services;
    public ProviderInfo[] providers;


    protected PluginComponentInfo(Parcel in) {
        // Read with ApplicationInfo's own class loader, matching writeParcelable on the write
        // side.
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        packageName = in.readString();
        versionName = in.readString();
        // Each map is stored as a count and then key/list pairs. Two receiver entries become the
        // int 2, then key1, list1, key2 and list2, rebuilt here into a new HashMap.
        int n = in.readInt();
        receiverFilters = new HashMap<String, List<IntentFilter>>(n);
        int i = 0;
        while (i < n) {
            String key = in.readString();
            ArrayList<IntentFilter> value = in.createTypedArrayList(IntentFilter.CREATOR);
            receiverFilters.put(key, value);
            i++;
        }
        n = in.readInt();
        activityFilters = new HashMap<String, List<IntentFilter>>(n);
        i = 0;
        while (i < n) {
            String key = in.readString();
            ArrayList<IntentFilter> value = in.createTypedArrayList(IntentFilter.CREATOR);
            activityFilters.put(key, value);
            i++;
        }
        // A list written as null comes back as null, not as the empty default, because
        // writeTypedList marks null with -1.
        localServices = in.createTypedArrayList(PluginInfo.LocalServiceInfo.CREATOR);
        publicServices = in.createTypedArrayList(PluginInfo.LocalServiceInfo.CREATOR);
        dependencies = in.createTypedArrayList(PluginInfo.DependentInfo.CREATOR);
        this.activities = in.createTypedArray(ActivityInfo.CREATOR);
        // Receivers are stored as ActivityInfo, as Android itself does for broadcast receivers.
        this.receivers = in.createTypedArray(ActivityInfo.CREATOR);
        this.services = in.createTypedArray(ServiceInfo.CREATOR);
        this.providers = in.createTypedArray(ProviderInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(applicationInfo, flags);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(receiverFilters.size());
        // HashMap iteration order is not fixed, but the reader rebuilds a map, so entry order does
        // not matter.
        for (Map.Entry<String, List<IntentFilter>> entry : receiverFilters.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
        dest.writeInt(activityFilters.size());
        for (Map.Entry<String, List<IntentFilter>> entry : activityFilters.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
        dest.writeTypedList(localServices);
        dest.writeTypedList(publicServices);
        dest.writeTypedList(dependencies);
        // A null array is written as -1 and read back by createTypedArray as null.
        dest.writeTypedArray(activities, flags);
        dest.writeTypedArray(receivers, flags);
        dest.writeTypedArray(services, flags);
        dest.writeTypedArray(providers, flags);
    }

    public static final Creator<PluginComponentInfo> CREATOR = new Creator<PluginComponentInfo>() {
        @Override
        public PluginComponentInfo createFromParcel(Parcel in) {
            return new PluginComponentInfo(in);
        }

        @Override
        public PluginComponentInfo[] newArray(int size) {
            return new PluginComponentInfo[size];
        }
    };

    /**
     * Needed for building instances directly, outside of unparcelling.
     */
    public PluginComponentInfo() {

    }
}
