/*
 * Holds the metadata of one plugin package, including file location, version, md5, status, load
 * flags, dependencies, local and bridge service declarations and component intent filters, and
 * converts the persistable part to and from JSON. toJson writes the same keys fromJson reads; the
 * intent-filter maps, ApplicationInfo and component records are not written. Identity through
 * equals and hashCode rests on packageName alone, and ordering through compareTo puts higher
 * loadPriority first. Component class names added through the put/add methods feed hasComponent,
 * while activity intent filters feed matchIntent.
 */
package com.qualator.framework.bundle;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Export
public class PluginInfo implements Cloneable, Comparable {

    /**
     * 插件的apk文件地址
     */
    public String filePath;
    public String packageName;//- bundle package name
    public String soLibName;//- For bundle with So Libraries
    public String versionName;//-bundle version
    public String md5;//md5-of the bundle
    public Status status = Status.PRE_INSTALL;//-bundle status
    public boolean lazyLoad = false;//- lazy load
    public boolean hasResource = true;//-do we need to create a Resource ?
    public boolean dynamic = false; //Is this a dynamic plugin
    public String packageList;//-comma separated package list of the plugin
    public int loadPriority = 0;//- bundle load priority
    public String soFiles;//.so files of the bundle
    public ApplicationInfo applicationInfo;//application infos

    public List<LocalServiceInfo> localServices = new ArrayList<>(); //local service infos
    public List<LocalServiceInfo> bridgeServices = new ArrayList<>(); //bridge service infos

    public List<DependentInfo> dependentBundles = new ArrayList<>();//dependent bundle infos

    /**
     * Read by matchIntent; keyed by activity class name.
     */
    public Map<String/*componentName*/, List<IntentFilter>/*intentFilters*/> activityFilters = new HashMap();//activity filters
    /**
     * Read by PluginBundle when it registers receivers; each filter of a class gets its own
     * receiver instance there.
     */
    public Map<String/*className*/, List<IntentFilter>/*intentFilters*/> receiverFilters = new HashMap();//receiver filters

    /**
     * Filled only by putActivityInfo and read by getActivityInfo.
     */
    private Map<String/*className*/, ActivityInfo> activityInfos = new HashMap();
    /**
     * Class names of every component kind added through the put/add methods; hasComponent checks
     * against this set.
     */
    private Set<String/*className*/> componentNames = new HashSet();

    @Override
    public int compareTo(Object another) {
        // Casts the argument, so only PluginInfo items can be compared; the order comes from
        // compareByPriority.
        return compareByPriority((PluginInfo) another);
    }

    /**
     * 插件的状态
     */
    public enum Status {
        /**
         * These numbers are what toJson writes under status and what customValueOf maps back, so
         * renumbering changes how already stored records are read.
         */
        PRE_INSTALL(0),
        INSTALLED(1),
        UPGRADE(2),
        @Deprecated RESTORE(3),
        RESET(4), //重置中
        WILL_UNINSTALL(5); //等待卸载

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static Status customValueOf(int value) {
            // Unknown numbers fall back to PRE_INSTALL; e.g. 9 gives PRE_INSTALL, as does a
            // missing status, which optInt reads as 0.
            switch (value) {
                case 0:
                    return PRE_INSTALL;
                case 1:
                    return INSTALLED;
                case 2:
                    return UPGRADE;
                case 3:
                    return RESTORE;
                case 4:
                    return RESET;
                case 5:
                    return WILL_UNINSTALL;
                default:
                    return PRE_INSTALL;
            }
        }
    }

    public PluginInfo() {

    }

    public PluginInfo(String packageName) {
        this(packageName, null);
    }
    public PluginInfo(String packageName, String filePath) {
        this.packageName = packageName;
        this.filePath = filePath;
    }

    public void putActivityInfo(String className, ActivityInfo activityInfo) {
        // Empty names and null infos are ignored; a repeated name replaces the earlier
        // ActivityInfo.
        if (!TextUtils.isEmpty(className) && activityInfo != null) {
            activityInfos.put(className, activityInfo);
            componentNames.add(className);
        }
    }

    public void addService(String className, ServiceInfo serviceInfo) {
        if (!TextUtils.isEmpty(className) && serviceInfo != null) {
            // Only the class name is kept for services, receivers and providers; the info argument
            // serves only for the null check.
            componentNames.add(className);
        }
    }

    public void addReceiver(String className, ActivityInfo activityInfo) {
        if (!TextUtils.isEmpty(className) && activityInfo != null) {
            componentNames.add(className);
        }
    }

    public void addProvider(String className, ProviderInfo providerInfo) {
        if (!TextUtils.isEmpty(className) && providerInfo != null) {
            componentNames.add(className);
        }
    }

    public ActivityInfo getActivityInfo(String className) {
        return activityInfos.get(className);
    }

    public String matchIntent(Intent intent) {
        // A null intent or an empty filter map gives null without touching the content resolver.
        if (intent == null || activityFilters.size()==0) {
            return null;
        }
        // HashMap order is not fixed, so when filters of several activities match, which class
        // name comes back is not defined.
        for (String className : activityFilters.keySet()) {
            List<IntentFilter> intentFilterList = activityFilters.get(className);
            for (int i=0; i<intentFilterList.size(); i++) {
                ContentResolver contentResolver = HostContext.application.getContentResolver();
                // IntentFilter.match returns a negative code on mismatch; with resolve true the
                // intent's type is resolved through the content resolver.
                int match = intentFilterList.get(i).match(contentResolver, intent, true, "");
                if (match >= 0) {
                    return className;
                }
            }
        }
        return null;
    }

    public boolean hasComponent(String className) {
        return componentNames.contains(className);
    }

    public boolean isIncomplete() {
        // A null or empty package or version name marks the record incomplete; fromJson yields
        // empty strings for absent keys, so those count as missing too.
        return TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(this.versionName);
    }

    public List<String> getPackageList() {
        // A new list is returned on each call; a null or empty packageList gives an empty list.
        List<String> result = new ArrayList<>();
        if(!TextUtils.isEmpty(packageList)) {
            // Splits on commas, drops empty tokens and trims the rest; e.g. "a.b,,c.d " splits
            // into "a.b", "" and "c.d ", giving [a.b, c.d].
            for (String s : packageList.split(",")) {
                if (!TextUtils.isEmpty(s)) {
                    result.add(s.trim());
                }
            }
        }
        return result;
    }

	public static PluginInfo fromJson(JSONObject jsonObject) {
        // Absent keys give empty strings, 0 or false through the opt methods, except isLazyLoad
        // and hasResource, whose defaults are given explicitly.
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.packageName = jsonObject.optString("packageName");
        pluginInfo.versionName = jsonObject.optString("verName");
        pluginInfo.md5 = jsonObject.optString("md5");
        pluginInfo.filePath = jsonObject.optString("filePath");
        pluginInfo.soLibName = jsonObject.optString("soLibName");
        pluginInfo.status = Status.customValueOf(jsonObject.optInt("status"));
        pluginInfo.lazyLoad = jsonObject.optBoolean("isLazyLoad", false);
        pluginInfo.hasResource = jsonObject.optBoolean("hasResource", true);
        pluginInfo.loadPriority = jsonObject.optInt("loadPrior");
        pluginInfo.dynamic = jsonObject.optBoolean("isDynamic");
        pluginInfo.packageList = jsonObject.optString("packageList");
        pluginInfo.soFiles = jsonObject.optString("soFiles");
        JSONArray dependentArray = jsonObject.optJSONArray("dependentBundles");
        if(dependentArray != null && dependentArray.length()>0) {
            for(int i=0; i<dependentArray.length(); i++) {
                JSONObject infoObject = dependentArray.optJSONObject(i);
                // Entries that are not objects or lack a name or version are skipped rather than
                // failing the whole parse.
                if(infoObject == null) {
                    continue;
                }
                String name = infoObject.optString("name");
                String version = infoObject.optString("version");
                if(TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) {
                    continue;
                }
                DependentInfo dependentInfo = new DependentInfo();
                dependentInfo.name = name;
                dependentInfo.version = version;
                pluginInfo.dependentBundles.add(dependentInfo);
            }
        }
        JSONArray localServiceArray = jsonObject.optJSONArray("localServices");
        if(localServiceArray != null && localServiceArray.length()>0) {
            for(int i=0; i<localServiceArray.length(); i++) {
                JSONObject infoObject = localServiceArray.optJSONObject(i);
                if(infoObject == null) {
                    continue;
                }
                String name = infoObject.optString("name");
                String className = infoObject.optString("value");
                boolean saveEnabled = infoObject.optBoolean("saveEnabled", true); //默认是可保存的
                boolean autoStart = infoObject.optBoolean("autoStart", false); //默认不自动启动
                // An entry needs both a name and a value to be kept.
                if(TextUtils.isEmpty(name) || TextUtils.isEmpty(className)) {
                    continue;
                }
                LocalServiceInfo localServiceInfo = new LocalServiceInfo(name, className, saveEnabled, autoStart);
                pluginInfo.localServices.add(localServiceInfo);
            }
        }
        JSONArray bridgeServiceArray = jsonObject.optJSONArray("bridgeServices");
        if(bridgeServiceArray != null && bridgeServiceArray.length()>0) {
            for(int i=0; i<bridgeServiceArray.length(); i++) {
                JSONObject infoObject = bridgeServiceArray.optJSONObject(i);
                if(infoObject == null) {
                    continue;
                }
                String name = infoObject.optString("name");
                String className = infoObject.optString("value");
                if(TextUtils.isEmpty(name) || TextUtils.isEmpty(className)) {
                    continue;
                }
                // Bridge services use the two-argument constructor, so they always get saveEnabled
                // true and autoStart false, matching toJson, which writes no flags for them.
                LocalServiceInfo localServiceInfo = new LocalServiceInfo(name, className);
                pluginInfo.bridgeServices.add(localServiceInfo);
            }
        }
        return pluginInfo;
	}
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null or empty strings are written as empty strings, so a null field comes back from
            // fromJson as an empty string.
            jsonObject.put("packageName", TextUtils.isEmpty(this.packageName) ? "" : this.packageName);
            jsonObject.put("verName", TextUtils.isEmpty(this.versionName) ? "" : this.versionName);
            jsonObject.put("md5", TextUtils.isEmpty(this.md5) ? "" : this.md5);
            jsonObject.put("filePath", TextUtils.isEmpty(this.filePath) ? "" : this.filePath);
            // The numeric status value, which customValueOf maps back to the enum.
            jsonObject.put("status", this.status.value);
            jsonObject.put("soLibName", TextUtils.isEmpty(this.soLibName) ? "" : this.soLibName);
            jsonObject.put("isLazyLoad", this.lazyLoad);
            jsonObject.put("hasResource", this.hasResource);
            jsonObject.put("loadPrior", this.loadPriority);
            jsonObject.put("isDynamic", this.dynamic);
            jsonObject.put("packageList", TextUtils.isEmpty(this.packageList) ? "" : this.packageList);
            jsonObject.put("soFiles", TextUtils.isEmpty(this.soFiles) ? "" : this.soFiles);
            // The three lists are always written, as empty arrays when there are no entries.
            JSONArray dependentBundles = new JSONArray();
            if (this.dependentBundles != null && this.dependentBundles.size() > 0) {
                for (int i = 0; i < this.dependentBundles.size(); i++) {
                    DependentInfo dependentInfo = this.dependentBundles.get(i);
                    JSONObject infoObject = new JSONObject();
                    infoObject.put("name", dependentInfo.name);
                    infoObject.put("version", dependentInfo.version);
                    dependentBundles.put(infoObject);
                }
            }
            jsonObject.put("dependentBundles", dependentBundles);

            JSONArray serviceInfos = new JSONArray();
            if(localServices != null && localServices.size() > 0) {
                for(int i=0; i<localServices.size(); i++) {
                    LocalServiceInfo serviceInfo = localServices.get(i);
                    JSONObject infoObject = new JSONObject();
                    infoObject.put("name", serviceInfo.name);
                    infoObject.put("value", serviceInfo.className);
                    infoObject.put("saveEnabled", serviceInfo.saveEnabled);
                    infoObject.put("autoStart", serviceInfo.autoStart);
                    serviceInfos.put(infoObject);
                }
            }
            jsonObject.put("localServices", serviceInfos);

            JSONArray bridgeServiceInfos = new JSONArray();
            if(bridgeServices != null && bridgeServices.size() > 0) {
                for(int i=0; i<bridgeServices.size(); i++) {
                    LocalServiceInfo serviceInfo = bridgeServices.get(i);
                    JSONObject infoObject = new JSONObject();
                    infoObject.put("name", serviceInfo.name);
                    infoObject.put("value", serviceInfo.className);
                    bridgeServiceInfos.put(infoObject);
                }
            }
            jsonObject.put("bridgeServices", bridgeServiceInfos);

        } catch (JSONException ex) {
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PluginInfo)) {
            return false;
        }
        // Identity rests on packageName alone; differences in version, md5 or path do not matter.
        return ((PluginInfo) o).packageName.equals(this.packageName);
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode();
    }

    @Override
    public String toString() {
        return " packageName:" + this.packageName + ", version:" + this.versionName+",prior:"+loadPriority+",isDynamic:"+ dynamic;
    }

    public PluginInfo copy() throws CloneNotSupportedException {
        // Object.clone copies fields one by one, so the copy shares the lists, maps and
        // ApplicationInfo with this record.
        PluginInfo result = (PluginInfo) this.clone();
        return result;
    }

    public int compareByPriority(PluginInfo other) {
        boolean semanticEquals = this.loadPriority == other.loadPriority;

        // Higher priority sorts first: priorities 5 and 2 give -(5-2) = -3, so the 5 comes before
        // the 2. On equal priority, a lazy-load record against a non-lazy one gives -(1-0) = -1,
        // so the lazy one comes first; equal flags give 0.
        return -(semanticEquals ? (this.lazyLoad ? 1 : 0) - (other.lazyLoad ? 1 : 0) : this.loadPriority - other.loadPriority);
    }

    public static class DependentInfo implements Parcelable {
        public String name;//依赖的插件 packageName
        public String version;//依赖的插件版本

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writing name then version must match the read order in the Parcel constructor.
            dest.writeString(this.name);
            dest.writeString(this.version);
        }

        public DependentInfo() {
        }

        protected DependentInfo(Parcel in) {
            this.name = in.readString();
            this.version = in.readString();
        }

        /**
         * Used by the Parcelable machinery to rebuild DependentInfo objects and arrays from a
         * Parcel.
         */
        public static final Creator<DependentInfo> CREATOR = new Creator<DependentInfo>() {
            @Override
            public DependentInfo createFromParcel(Parcel source) {
                return new DependentInfo(source);
            }

            @Override
            public DependentInfo[] newArray(int size) {
                return new DependentInfo[size];
            }
        };

        @Override
        public String toString() {
            return " packageName:" + this.name + ", version:" + this.version;
        }
    }

    @Export
    public static class LocalServiceInfo implements Parcelable {

        public String name;
        public String className;

        public boolean saveEnabled = true;
        public boolean autoStart = true; //是否自启动

        public LocalServiceInfo(String name, String className) {
            this.name = name;
            this.className = className;
            // The two-argument form always gives saveEnabled true and autoStart false.
            this.saveEnabled = true;
            this.autoStart = false;
        }
        public LocalServiceInfo(String name, String className, boolean saveEnabled, boolean autoStart) {
            this.name = name;
            this.className = className;
            this.saveEnabled = saveEnabled;
            this.autoStart = autoStart;
        }

        @Override
        public String toString() {
            return "serviceName:" + this.name + ",className:" + this.className;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.className);
            // Each boolean goes as one byte, 1 or 0; the Parcel constructor reads the fields back
            // in this same order.
            dest.writeByte(this.saveEnabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.autoStart ? (byte) 1 : (byte) 0);
        }

        protected LocalServiceInfo(Parcel in) {
            this.name = in.readString();
            this.className = in.readString();
            this.saveEnabled = in.readByte() != 0;
            this.autoStart = in.readByte() != 0;
        }

        public static final Creator<LocalServiceInfo> CREATOR = new Creator<LocalServiceInfo>() {
            @Override
            public LocalServiceInfo createFromParcel(Parcel source) {
                return new LocalServiceInfo(source);
            }

            @Override
            public LocalServiceInfo[] newArray(int size) {
                return new LocalServiceInfo[size];
            }
        };
    }

}
