/*
 * Answers three bridge actions about the host app: its label, its version name, and a short
 * identifier looked up in a fixed package-name table. execute reads the PackageManager and package
 * name from the plugin's context and dispatches on the action string. Each handler sends one JSON
 * object with a single key on success. When the value is empty or the lookup throws, it sends
 * sendString(null) instead. An unknown action gets no reply.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppInfoPlugin extends BasePlugin {

    /**
     * Maps package names to the value returned by getAppIdentifier. It is filled once in the
     * static block and only read after that; two entries map to the same value.
     */
    private static final Map<String, String> APP_IDENTIFIERS = new HashMap<>();

    static {
        APP_IDENTIFIERS.put("com.fenvolin.weishop", "WD");
        APP_IDENTIFIERS.put("com.geili.fenvolin", "KD");
        APP_IDENTIFIERS.put("com.fenvolin.qualator.buyer", "WDBuyer");
        APP_IDENTIFIERS.put("com.jalnelix.pos", "WDPos");
        APP_IDENTIFIERS.put("com.jalnelix.minishop", "WDMiniShop");
        APP_IDENTIFIERS.put("com.jalnelix.sword", "VDSword");
        APP_IDENTIFIERS.put("com.jalnelix.tuwen", "VDTuwen");
        APP_IDENTIFIERS.put("com.fangxin.assessment", "fangxin");
        APP_IDENTIFIERS.put("com.qualator.webview", "WD");
    }

    public AppInfoPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        // A fresh list on every call, so a caller changing it does not affect the plugin.
        List<String> actions = new ArrayList<>();
        actions.add("getAppName");
        actions.add("getAppVersion");
        actions.add("getAppIdentifier");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject params, JsHandler callback) {
        // Both values come from the context given to the constructor, so the answers describe the
        // package of that context.
        PackageManager packageManager = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        if ("getAppName".equals(action)) {
            getAppName(packageManager, packageName, callback);
        } else if ("getAppVersion".equals(action)) {
            getAppVersion(packageManager, packageName, callback);
        } else if ("getAppIdentifier".equals(action)) {
            getAppIdentifier(packageName, callback);
        }
    }

    /**
     * Sends {"appName": label} using the application label of the package. An empty label, or any
     * exception such as a missing package, ends in sendString(null).
     */
    private void getAppName(PackageManager packageManager, String packageName, JsHandler callback) {
        try {
            JSONObject json = new JSONObject();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // getApplicationLabel returns a CharSequence, so it is converted to a String before
            // the emptiness check.
            String appName = packageManager.getApplicationLabel(applicationInfo).toString();
            if (!TextUtils.isEmpty(appName)) {
                json.put("appName", appName);
                callback.sendJson(json);
                return;
            }
        } catch (Exception e) {
            Log.d("AppInfoPlugin", "getAppName exception", e);
        }
        // Reached only when the success branch did not return, so the callback gets exactly one
        // reply either way.
        callback.sendString(null);
    }

    /**
     * Follows the same pattern as getAppName, using PackageInfo.versionName. A null or empty
     * version name results in sendString(null).
     */
    private void getAppVersion(PackageManager packageManager, String packageName, JsHandler callback) {
        try {
            JSONObject json = new JSONObject();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (!TextUtils.isEmpty(packageInfo.versionName)) {
                json.put("appVersion", packageInfo.versionName);
                callback.sendJson(json);
                return;
            }
        } catch (Exception e) {
            Log.d("AppInfoPlugin", "getAppVersion exception", e);
        }
        callback.sendString(null);
    }

    private void getAppIdentifier(String packageName, JsHandler callback) {
        try {
            // A package missing from the table makes get return null, which TextUtils.isEmpty
            // treats as empty, so the fallback reply runs.
            String identifier = APP_IDENTIFIERS.get(packageName);
            if (!TextUtils.isEmpty(identifier)) {
                JSONObject json = new JSONObject();
                json.put("appIdentifier", identifier);
                callback.sendJson(json);
                return;
            }
        } catch (Exception e) {
            Log.d("AppInfoPlugin", "getAppIdentifier exception", e);
        }
        callback.sendString(null);
    }

    @Override
    public String getModuleName() {
        // MediaFileUploadPlugin passes this module name together with an action string to
        // callPlugin when it chains plugins.
        return "WDJSBridge";
    }
}
