/*
 * Configures networking once at startup. It chooses environment numbers and keys, starts the HTTP
 * DNS manager, then builds and starts the Thor client with handlers for account errors, native
 * library paths and per-request diagnostics. After Thor starts, an AccountService backed by
 * AppConfig is registered, and the account-error handlers fetch that same service at call time to
 * log the user out. Logouts are broadcast locally and throttled through the shared lastLogoutTime.
 * Each diagnostic is flattened into an ordered fastjson object and logged at info level for HTTP
 * 200 and at error level otherwise.
 */
package com.peltevan.direct.library.network.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.jalnelix.android.lib.adaptee.AccountService;
import com.jalnelix.android.lib.protocol.thor.ThorAccountErrorHandler;
import com.jalnelix.android.lib.protocol.thor.ThorApkProvider;
import com.jalnelix.android.lib.protocol.thor.ThorConfiguration;
import com.jalnelix.android.lib.protocol.thor.ThorDiagnosticsContext;
import com.jalnelix.android.lib.protocol.thor.ThorDiagnosticsHandler;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.httpdns.config.HttpDNSAPM;
import com.qualator.httpdns.config.HttpDNSJSON;
import com.qualator.httpdns.core.DnsConfig;
import com.qualator.httpdns.core.HttpDNSManager;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class NetworkInit {

    private static Logger logger = LoggerFactory.getLogger("NetworkInit");
    private static String appKey;
    private static String appSecret;
    private static String encryptKey;
    /**
     * Environment numbers passed to the HTTP DNS and Thor configs; configureEnv always sets both
     * to the same value.
     */
    private static int httpDnsEnv;
    private static int thorEnv;

    /**
     * Time of the last broadcast logout in milliseconds. Zero means none has happened yet, so the
     * first logout always broadcasts once the clock is past three seconds.
     */
    private static long lastLogoutTime = 0;

    /**
     * 网络配置初始化
     */
    public static void init() {
        // Order matters here. configureEnv fills the static env numbers and keys that both later
        // steps read, and HTTP DNS is started before the Thor client, whose configuration turns
        // httpdns on.
        configureEnv();
        initHttpDns();
        initThor();
    }

    private static void configureEnv() {
        // AppConfig.getEnv() must not be null, because equals is called on it. The daily
        // environment maps to 1, the second exact match maps to 2, and any other value maps to 3.
        if (AppConfig.getEnv().equals("daily_env")) {
            httpDnsEnv = 1;
            thorEnv = 1;
            appKey = "";
            appSecret = "";
            encryptKey = "";
        } else if (AppConfig.getEnv().equals("")) {
            httpDnsEnv = 2;
            thorEnv = 2;
            appKey = "";
            appSecret = "";
            encryptKey = "";
        } else {
            httpDnsEnv = 3;
            thorEnv = 3;
            appKey = "";
            appSecret = "";
            encryptKey = "";
        }
    }

    /**
     * 开启服务
     */
    private static void initHttpDns() {
        // Debug mode follows AppConfig.isDebug(), and the config uses fastjson for JSON and the
        // universal monitor type.
        DnsConfig config = DnsConfig.builder()
                .setDebug(AppConfig.isDebug())
                .setEnv(httpDnsEnv)
                .setJsonType(HttpDNSJSON.FASTJSON)
                .setMonitorType(HttpDNSAPM.UNIVERSAL)
                .build();
        HttpDNSManager.getInstance().init(WDLiveApp.WDLiveAppContext, config);
    }

    private static void initThor() {
        ThorConfiguration configuration = ThorConfiguration.newBuilder()
                .debug(AppConfig.isDebug())
                .channel(2)
                .env(thorEnv)
                .json(1)
                .login(-1)
                .apm(4)
                .locate(-1)
                .httpdns(true)
                .appKey(appKey)
                .appSecret(appSecret)
                .encryptKey(encryptKey)
                .accountHandler(new ThorAccountErrorHandler() {
                    // Login errors and token errors both end in a forced logout through the
                    // AccountService registered below, and they differ only in the report tag.
                    // Each returns quietly if the context is null or no service is registered yet.
                    @Override
                    public void onNeedLogin(Context context, ThorStatus status) {
                        if (context == null) {
                            return;
                        }
                        AccountService service = ThorManager.getInstance().getAdapteeManager().getLogin();
                        if (service == null) {
                            return;
                        }
                        service.logout(context, null);
                        logger.report("Account", "AbnormalLogout", "channel",
                                "network-login-error");
                    }

                    @Override
                    public void onNeedRefreshToken(Context context, ThorStatus status) {
                        if (context == null) {
                            return;
                        }
                        AccountService service = ThorManager.getInstance().getAdapteeManager().getLogin();
                        if (service == null) {
                            return;
                        }
                        service.logout(context, null);
                        logger.report("Account", "AbnormalLogout", "channel",
                                "network-reToken-error");
                    }

                    // Demands for sub-account permission and for real-name certification are only
                    // logged as warnings; no logout or navigation follows.
                    @Override
                    public void onNeedAccessRight(Context context, ThorStatus status) {
                        logger.warn("需要子账号权限");
                    }

                    @Override
                    public void onNeedRealCertify(Context context, ThorStatus status) {
                        logger.warn("需要实名认证");
                    }
                })
                .apkProvider(new ThorApkProvider() {
                    // Resolves a native library path through a bundle manager found by reflection,
                    // passing it only lib. Any failure, including the class being absent, prints
                    // the stack trace and returns null.
                    @Override
                    public String apkPath(Context context, String bundle, String lib) {
                        try {
                            Class<?> aClass = Class.forName("com.qualator.framework.bundle.BundleManager");
                            Method getInstance = aClass.getMethod("getInstance", Context.class);
                            Object o = getInstance.invoke(null, context);
                            Method getSoLibBundlePath = aClass.getMethod("getSoLibBundlePath", String.class);
                            return (String) getSoLibBundlePath.invoke(o, lib);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                })
                .diagnosticsHandler(new ThorDiagnosticsHandler() {

                    // The status code is compared as text, so any value other than the string 200,
                    // null included, is logged at error level.
                    @Override
                    public void onDiagnostics(Context context, ThorDiagnosticsContext thorContext) {
                        if ("200".equals(getHttpStatusCode(thorContext))) {
                            logger.infoFields("Network", "Network-Diagnostics", buildDiagnosticsLog(thorContext));
                        } else {
                            logger.errorFields("Network", "Network-Diagnostics", buildDiagnosticsLog(thorContext));
                        }
                    }
                }).build();
        // The client is started before the login service is set. The error handlers above look up
        // the service on each call, so once it is registered they get this one.
        ThorManager.getInstance().init(WDLiveApp.WDLiveAppContext, configuration);
        // Answers identity questions directly from AppConfig. The account is never reported as
        // restricted, is always available, and login requests always return false.
        ThorManager.getInstance().getAdapteeManager().setLogin(new AccountService() {
            @Override
            public boolean isLogin(Context context) {
                return AppConfig.isLoggedIn();
            }

            @Override
            public String getUserId(Context context) {
                return AppConfig.getUserId();
            }

            @Override
            public String getUserToken(Context context) {
                return AppConfig.getUserToken();
            }

            @Override
            public String getUserName(Context context) {
                return AppConfig.getUserName();
            }

            @Override
            public boolean isRestricted(Context context) {
                return false;
            }

            @Override
            public boolean isAvailable(Context context) {
                return true;
            }

            // Synchronized so that reading and updating lastLogoutTime happen together. It returns
            // true even when the broadcast is skipped. Example: a logout at 10000 ms broadcasts;
            // one at 12000 ms is dropped because 2000 is not over 3000; one at 13500 ms broadcasts
            // again.
            @Override
            public synchronized boolean logout(Context context, Bundle bundle) {
                // throttle logout broadcasts to one per 3 seconds
                if (TimeUtils.currentTimeMillis() - lastLogoutTime > 3000) {
                    Intent intent = new Intent("com.peltevan.direct.action.LOGOUT");
                    LocalBroadcastManager.getInstance(WDLiveApp.WDLiveAppContext).sendBroadcast(intent);
                    lastLogoutTime = TimeUtils.currentTimeMillis();
                }
                return true;
            }

            @Override
            public boolean login(Context context, Bundle bundle) {
                return false;
            }

            @Override
            public String getUserSecret(Context context) {
                return AppConfig.getUserSecret();
            }
        });
    }

    /**
     * Builds an insertion-ordered tree with Network at the top and Request and Response nested
     * inside, each holding headers and a parsed body. The root gets its single entry only after
     * every step succeeds, so any exception, such as a body that is not a JSON object, yields an
     * empty object plus a report carrying the URL and the request body.
     */
    private static JSONObject buildDiagnosticsLog(ThorDiagnosticsContext thorContext) {
        JSONObject result = new JSONObject(true);
        try {
            JSONObject network = new JSONObject(true);
            network.put("Type", "Thor");
            network.put("URL", thorContext.getUrl());
            String statusCode = getHttpStatusCode(thorContext);
            network.put("Status Code", statusCode);
            network.put("Network", thorContext.getContext().get("network"));
            // Example: a TCP time of 12 and a total time of 340 give TCP-12ms,Total-340, with no
            // unit after the total.
            network.put("Spent Time", "TCP-" + thorContext.getTcpTime() + "ms,Total-" + thorContext.getTotalTime() + "");

            JSONObject request = new JSONObject(true);
            request.put("Headers", mapToJson(thorContext.getRequestHeaders()));
            request.put("Context", parseJson(thorContext.getContextJSONString()));
            request.put("Body", parseJson(thorContext.getRequestJSONString()));
            network.put("Request", request);

            JSONObject response = new JSONObject(true);
            response.put("Headers", mapToJson(thorContext.getResponseHeaders()));
            response.put("Body", parseJson(thorContext.getResponseBody()));
            network.put("Response", response);

            result.put("Network", network);
        } catch (Exception e) {
            String body = thorContext.getRequestJSONString();
            logger.report("Network", "assemble network log error", "url", thorContext.getUrl(),
                     "response", TextUtils.isEmpty(body) ? "" : body);
        }
        return result;
    }

    /**
     * A null or empty map gives an empty object; otherwise every entry is copied by key.
     */
    private static JSONObject mapToJson(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return new JSONObject();
        }

        JSONObject object = new JSONObject();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            object.put(key, params.get(key));
        }
        return object;
    }

    /**
     * Null or empty text gives an empty object without reaching the parser. Other text goes to
     * JSON.parseObject, and any exception it throws is caught in buildDiagnosticsLog, the only
     * caller.
     */
    private static JSONObject parseJson(String json) {
        return TextUtils.isEmpty(json) ? new JSONObject() : JSON.parseObject(json);
    }

    /**
     * Reads http_status_code from the monitor parameters and casts it to String, so the value must
     * be stored as text.
     */
    private static String getHttpStatusCode(ThorDiagnosticsContext context) {
        return (String) context.getMonitorParams().get("http_status_code");
    }
}
