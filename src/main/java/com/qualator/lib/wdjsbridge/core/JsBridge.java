/*
 * Routes calls from web pages and from native code into registered plugins. handleUrl parses a
 * bridge URL into a BridgeMessage and takes one of two paths. A page's answer to an earlier native
 * request is matched by callbackID in pendingCallbacks; any other message goes to dispatch with a
 * WebViewCallback that writes the reply back as a script. callPlugin builds the message directly
 * and replies through a PluginResultCallback. dispatch validates the message, answers the built-in
 * isMethodExist query, then looks up and runs the plugin; plugins that need activity results are
 * kept in pendingCallback, so the host must forward onActivityResult here.
 */
package com.qualator.lib.wdjsbridge.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.wdjsbridge.contract.ActivityResultListener;
import com.qualator.lib.wdjsbridge.contract.JsCallback;
import com.qualator.lib.wdjsbridge.contract.JsMessageCallback;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;
import com.qualator.lib.wdjsbridge.callback.OnceCallback;
import com.qualator.lib.wdjsbridge.callback.PluginResultCallback;
import com.qualator.lib.wdjsbridge.model.BridgeMessage;
import com.qualator.lib.wdjsbridge.model.BridgeParam;
import com.qualator.lib.wdjsbridge.model.Status;
import com.qualator.lib.wdjsbridge.plugin.AppInfoPlugin;
import com.qualator.lib.wdjsbridge.plugin.ChooseImagePlugin;
import com.qualator.lib.wdjsbridge.plugin.ClipboardPlugin;
import com.qualator.lib.wdjsbridge.plugin.MediaFileUploadPlugin;
import com.qualator.lib.wdjsbridge.plugin.NotImplementedPlugin;
import com.qualator.lib.wdjsbridge.plugin.PluginRegistry;
import com.qualator.lib.wdjsbridge.plugin.ToastPlugin;
import com.qualator.lib.wdjsbridge.plugin.UploadImagePlugin;
import com.qualator.lib.wdjsbridge.plugin.UserIdPlugin;
import com.qualator.lib.wdjsbridge.security.DomainWhiteList;
import com.qualator.lib.wdjsbridge.security.UrlValidator;
import com.qualator.lib.wdjsbridge.track.EventReporter;
import com.qualator.lib.wdjsbridge.track.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsBridge is used to handle methods that js call native.
 */
public class JsBridge {
    /**
     * Registry searched by module and method name; it is filled in the constructor and by
     * registerPlugin.
     */
    private final PluginRegistry pluginManager = new PluginRegistry();
    /**
     * Handlers waiting for a page's answer, keyed by callbackID; each entry is removed when its
     * answer arrives.
     */
    private final Map<String, JsHandler> pendingCallbacks = new HashMap<>();

    private Tracker tracker;

    /**
     * Reply wrapper of the latest dispatched plugin that also listens for activity results; a
     * later dispatch of such a plugin replaces it.
     */
    private OnceCallback pendingCallback;

    private DomainWhiteList domainWhiteList;

    private JsBridge(Context context, boolean isLoadDefault) {
        // With isLoadDefault false the bridge starts empty and only registerPlugin adds plugins.
        // Otherwise the built-in plugins go in first, then those from PluginConfig, then those
        // PluginLoader creates for the context. Whether a later plugin with the same keys replaces
        // an earlier one is up to PluginRegistry.
        if (isLoadDefault) {
            pluginManager.addPlugin(new NotImplementedPlugin());
            pluginManager.addPlugin(new AppInfoPlugin(context));
            pluginManager.addPlugin(new ClipboardPlugin(context));
            pluginManager.addPlugin(new ToastPlugin(context));
            pluginManager.addPlugin(new UserIdPlugin());
            pluginManager.addPlugin(new ChooseImagePlugin(context));
            pluginManager.addPlugin(new UploadImagePlugin(context));
            pluginManager.addPlugin(new MediaFileUploadPlugin(context, this));

            // 加载其它插件
            List<JsPlugin> plugins = PluginConfig.getInstance().getPlugins();
            if (plugins != null) {
                for (int i = 0; i < plugins.size(); i++) {
                    pluginManager.addPlugin(plugins.get(i));
                }
            }

            List<JsPlugin> pubPlugins = PluginLoader.createPlugins(context);
            for (int i = 0; i < pubPlugins.size(); i++) {
                pluginManager.addPlugin(pubPlugins.get(i));
            }

            // Logs every registered key and the total count, to show which plugins are available.
            Iterator<String> enumeration = pluginManager.getPluginKeys();
            Log.i("JSBridge", ">>==========================WDJSBridge预置插件 Start==========================<<");
            int num=0;
            while (enumeration.hasNext()) {
                String key = enumeration.next();
                Log.i("JSBridge",key);
                num++;
            }
            Log.i("JSBridge", String.format("总共预置了%s个插件",num));
            Log.i("JSBridge",">>==========================WDJSBridge预置插件 End============================<<");
        }
    }

    public static String getVersion() {
        // API level 17 (JELLY_BEAN_MR1) and above report the 1.1.0 version string; older levels
        // report the 1.0.0 one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return "KDJSBridge2/1.1.0";
        } else {
            return "KDJSBridge2/1.0.0";
        }
    }

    public static JsBridge create(Context context) {
        return create(context, true);
    }

    public static JsBridge create(Context context, boolean isLoadDefault) {
        return new JsBridge(context, isLoadDefault);
    }

    /**
     * Sends a coded failure. A JsCallback gets an event whose data is {"code":code} plus the
     * reason, and any other handler gets only the reason string. A null handler is ignored.
     */
    public static void sendResult(JsHandler callback, int code, String reason) {
        if (callback == null) return;

        JSONObject data;
        if (callback instanceof JsCallback) {
            data = new JSONObject();
            try {
                data.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((JsCallback)callback).sendEvent(data, reason);
        } else {
            callback.sendString(reason);
        }
    }

    public JsBridge setTracker(Tracker tracker) {
        this.tracker = tracker;
        return this;
    }

    public JsBridge registerPlugin(JsPlugin plugin) {
        pluginManager.addPlugin(plugin);
        return this;
    }

    /**
     * Forwards to the listener of the pending plugin. Once that plugin has replied, its
     * OnceCallback has cleared the listener, so the next call drops the wrapper instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingCallback == null) return;

        ActivityResultListener listener = pendingCallback.getResultListener();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        } else {
            pendingCallback = null;
        }
    }

    /**
     * 处理url
     *
     * @param url 待解析的url
     * @param callback 消息结果的接收者
     * @param whiteList 白名单
     */
    public void handleUrl(String url, JsMessageCallback callback, String... whiteList) {
        // Every call is reported before parsing. A URL that does not parse is reported separately
        // and ignored without any reply.
        EventReporter.report(tracker, "jsbridge_call", String.format("{\"url\":\"%s\"}", url));

        BridgeMessage msg = BridgeUrlParser.parseBridgeUrl(url, whiteList);
        if (msg == null) {
            EventReporter.report(tracker, "jsbridge_call_illegal", String.format("{\"url\":\"%s\"}", url));
            Log.w("JSBridge", "not bridge data");
            return;
        }
        // A push-data identifier marks a page answering an earlier native request; anything else
        // is a request from the page to a plugin.
        if (BridgeUrlParser.isPushDataMethod(msg.identifier)) { // H5 Callback Native
            EventReporter.report(tracker, "jsbridge_handle_native_h5", msg.toString());
            handleCallback(msg);
        } else { // Native Callback H5
            EventReporter.report(tracker, "jsbridge_handle_h5_native", msg.toString());
            dispatch(msg, new WebViewCallback(msg, callback, tracker));
        }
    }

    public void handleWebViewUrl(String webViewUrl, String url, JsMessageCallback callback, String... whiteList) {
        // The page's own URL must first pass the domain whitelist check; otherwise the request is
        // reported and dropped without a reply.
        if (!UrlValidator.isTrustedUrl(domainWhiteList, webViewUrl)) {
            EventReporter.report(tracker, "jsbridge_webview_url_illegal",
                    String.format("{\"url\":\"%s\",\"webviewUrl\":\"%s\"}",
                            url, webViewUrl));
            return;
        }

        handleUrl(url, callback, whiteList);
    }

    /**
     * callback data handle
     *
     * @param data BridgeMessage
     */
    private void handleCallback(BridgeMessage data) {
        // Removing the entry means each callbackID is answered once; a repeat answer with the same
        // ID finds nothing and is only logged. A non-zero status is forwarded as a failure string
        // carrying its reason; otherwise the message param is forwarded as JSON.
        final BridgeParam bridgeParam = data.bridgeParam;
        if (bridgeParam == null || TextUtils.isEmpty(bridgeParam.callbackID)) {
            Log.w("JSBridge", "callbackID is null, return!");
            return;
        }

        JsHandler jsCallback = pendingCallbacks.remove(bridgeParam.callbackID);
        if (jsCallback == null) {
            Log.w("JSBridge", "not found callback, return!");
            return;
        }
        if (bridgeParam.status != null && bridgeParam.status.code() != 0) {
            jsCallback.sendString(bridgeParam.status.reason());
        } else {
            jsCallback.sendJson(data.param);
        }
    }

    /**
     * call plugin method
     *
     * @param msg BridgeMessage
     * @param callback JS CallBack
     */
    private void dispatch(BridgeMessage msg, JsHandler callback) {
        // A message without bridgeParam is treated as a "call" action so it passes the next check;
        // any other action is rejected.
        if (msg.bridgeParam == null) {
            Log.w("JSBridge", "bridgeParam is null!");
            msg.bridgeParam = new BridgeParam();
            msg.bridgeParam.action = "call";
        }
        if (!BridgeUrlParser.isCallMethod(msg.bridgeParam.action)) {
            msg.bridgeParam.status = Status.ACTION_UNKNOWN;
            EventReporter.report(tracker, "jsbridge_h5_native_illegal", msg.toString());
            callback.sendString("jsbridge data illegal, action must be 'call'");
            return;
        }
        if (TextUtils.isEmpty(msg.module) || TextUtils.isEmpty(msg.identifier) || msg.param == null) {
            msg.bridgeParam.status = Status.PARAM_MISSING;
            EventReporter.report(tracker, "jsbridge_h5_native_illegal", msg.toString());
            callback.sendString("jsbridge data illegal, param missing");
            return;
        }
        // isMethodExist is answered here rather than by a plugin. The queried method is read from
        // "identifier", falling back to "method", and the reply is {"exist":1} when a plugin is
        // found, otherwise {"exist":0}.
        if ("WDJSBridge".equals(msg.module) && "isMethodExist".equals(msg.identifier)) {
            msg.bridgeParam.status = Status.OK;
            EventReporter.report(tracker, "jsbridge_h5_native_ok", msg.toString());
            String module = msg.param.optString("module");
            String method = msg.param.optString("identifier");
            if (TextUtils.isEmpty(method)) {
                method = msg.param.optString("method");
            }
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(method)) {
                callback.sendString("module and identifier can not be null");
                return;
            } else {
                JsPlugin plugin = pluginManager.findPlugin(module, method);
                JSONObject object = new JSONObject();
                try {
                    object.put("exist", plugin == null ? 0 : 1);
                    callback.sendJson(object);
                } catch (JSONException e) {
                    callback.sendString(null);
                }
                return;
            }
        }

        JsPlugin plugin = pluginManager.findPlugin(msg.module, msg.identifier);
        if (plugin == null) {
            msg.bridgeParam.status = Status.UNSUPPORTED_FEATURE;
            EventReporter.report(tracker, "jsbridge_h5_native_fail", msg.toString());
            callback.sendString("not found plugin");
            return;
        }
        msg.bridgeParam.status = Status.OK;
        EventReporter.report(tracker, "jsbridge_h5_native_ok", msg.toString());
        // A plugin that needs activity results gets a OnceCallback instead of the raw handler.
        // That wrapper is kept in pendingCallback so onActivityResult can reach the plugin until
        // it replies once.
        if (plugin instanceof ActivityResultListener) {
            pendingCallback = new OnceCallback((ActivityResultListener)plugin, callback);
            plugin.execute(msg.identifier, msg.param, pendingCallback);
        } else {
            plugin.execute(msg.identifier, msg.param, callback);
        }
    }

    /**
     * call plugin
     *
     * @param module plugin module
     * @param method plugin method
     * @param param param 参数
     * @param callback JS CallBack
     */
    public void callPlugin(String module, String method, JSONObject param, JsHandler callback) {
        // An empty module or method throws IllegalArgumentException, and a null param becomes an
        // empty object. The reply goes through PluginResultCallback with fromH5 false, so it is
        // reported as a plugin callback.
        if (TextUtils.isEmpty(module)) throw new IllegalArgumentException("module cannot null");
        if (TextUtils.isEmpty(method)) throw new IllegalArgumentException("identifier cannot null");
        BridgeMessage msg = new BridgeMessage();
        msg.module = module;
        msg.identifier = method;
        msg.param = param == null ? new JSONObject() : param;
        EventReporter.report(tracker, "jsbridge_call_plugin", msg.toString());
        dispatch(msg, new PluginResultCallback(msg, callback, tracker, false));
    }
}
