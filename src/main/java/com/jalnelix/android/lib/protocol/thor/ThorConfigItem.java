/*
 * Serializable holder for one config entry, named by KEY, whose fields mirror ThorConfig settings.
 * updateConfig copies each field into ThorManager under the matching ThorConfig constant. When no
 * item is given, it writes null to all six settings instead. warningApps is held as a list but
 * stored as a JSON string. TIMESTAMP_OFFSET has no field here and is never written.
 */
package com.jalnelix.android.lib.protocol.thor;

import java.io.Serializable;
import java.util.List;

public class ThorConfigItem implements Serializable {

    public static final String KEY  = "thor_config";

    private Boolean httpdns;
    private Boolean http2;
    private String  thorVersion;
    private String  thorClient;
    private String  romPattern;
    private List<String> warningApps;

    public Boolean getHttpdns() {
        return httpdns;
    }

    public void setHttpdns(Boolean httpdns) {
        this.httpdns = httpdns;
    }

    public Boolean getHttp2() {
        return http2;
    }

    public void setHttp2(Boolean http2) {
        this.http2 = http2;
    }

    public String getThorVersion() {
        return thorVersion;
    }

    public void setThorVersion(String thorVersion) {
        this.thorVersion = thorVersion;
    }

    /**
     * 返回底层Http实现的库
     * @return 如：okhttp、cronet、httpurlconnection
     */
    public String getThorClient() {
        return thorClient;
    }

    public void setThorClient(String thorClient) {
        this.thorClient = thorClient;
    }

    public List<String> getWarningApps() {
        return warningApps;
    }

    /**
     * Returns "" for a null or empty list, matching the "" default of WARNING_APPS. Otherwise it
     * uses the JSON converter from ThorManager's AdapteeManager, which must already be set up, to
     * turn the list into a JSON string.
     */
    public String getWarningAppJsonArray(){
        List<String> warningApps = getWarningApps();
        if(warningApps == null || warningApps.size() == 0){
            return "";
        }else{
            return ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(warningApps);
        }
    }

    public void setWarningApps(List<String> warningApps) {
        this.warningApps = warningApps;
    }

    public String getRomPattern() {
        return romPattern;
    }

    public void setRomPattern(String romPattern) {
        this.romPattern = romPattern;
    }

    /**
     * romPattern is left out of this text.
     */
    @Override
    public String toString() {
        return "ThorConfigItem{" +
                "httpdns=" + httpdns +
                ", http2=" + http2 +
                ", thorVersion='" + thorVersion + '\'' +
                ", thorClient='" + thorClient + '\'' +
                ", warningApps='" + warningApps + '\'' +
                '}';
    }

    /**
     * Null fields pass straight through, so a partial item also clears every setting it lacks. The
     * exception is WARNING_APPS, which receives "" when the item has no apps.
     */
    public static void updateConfig(ThorConfigItem thorConfigItem){
        if(thorConfigItem != null){
            ThorManager.getInstance().setConfig(ThorConfig.HTTP2, thorConfigItem.getHttp2());
            ThorManager.getInstance().setConfig(ThorConfig.HTTPDNS, thorConfigItem.getHttpdns());
            ThorManager.getInstance().setConfig(ThorConfig.THOR_VERSION, thorConfigItem.getThorVersion());
            ThorManager.getInstance().setConfig(ThorConfig.THOR_CLIENT, thorConfigItem.getThorClient());
            ThorManager.getInstance().setConfig(ThorConfig.ROM_PATTERN, thorConfigItem.getRomPattern());
            ThorManager.getInstance().setConfig(ThorConfig.WARNING_APPS, thorConfigItem.getWarningAppJsonArray());
        }else{
            // A null item clears all six settings. Here WARNING_APPS gets null rather than the ""
            // it receives from an item with no apps.
            ThorManager.getInstance().setConfig(ThorConfig.HTTP2, null);
            ThorManager.getInstance().setConfig(ThorConfig.HTTPDNS, null);
            ThorManager.getInstance().setConfig(ThorConfig.THOR_VERSION, null);
            ThorManager.getInstance().setConfig(ThorConfig.THOR_CLIENT, null);
            ThorManager.getInstance().setConfig(ThorConfig.ROM_PATTERN, null);
            ThorManager.getInstance().setConfig(ThorConfig.WARNING_APPS, null);
        }
    }
}
