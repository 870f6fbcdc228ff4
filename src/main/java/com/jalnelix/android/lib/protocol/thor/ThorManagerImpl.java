/*
 * init builds the adapter manager that supplies JSON, signing, cipher, zip and monitoring, and it
 * must come before any call; without it a call fails with IllegalStateException. Each call
 * validates the builder and assembles the URL, form and headers. It then sends with retries,
 * verifies, decrypts and unzips the body, and parses status and result. Non-zero statuses go to
 * dispatch, and one timestamp error triggers a single repeat. Async calls run the same path on a
 * shared pool, tracked by tag so cancel can reach them, and annotated services reuse it through
 * fromAnnotation. The cached HttpClient and requestConfigMap are rebuilt after init or reset.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adapter.ChannelInfoDelegate;
import com.jalnelix.android.lib.adapter.FastjsonConverter;
import com.jalnelix.android.lib.adapter.GsonConverter;
import com.jalnelix.android.lib.adapter.JacksonConverter;
import com.jalnelix.android.lib.adapter.LogMonitor;
import com.jalnelix.android.lib.adapter.LogPrinter;
import com.jalnelix.android.lib.adapter.MonitorAdapter;
import com.jalnelix.android.lib.adapter.MonitorEventReporter;
import com.jalnelix.android.lib.adapter.MonitorReporter;
import com.jalnelix.android.lib.client.core.FormBody;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.InterceptorManager;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.config.ThorAPM;
import com.jalnelix.android.lib.protocol.thor.config.ThorEnvironment;
import com.jalnelix.android.lib.protocol.thor.config.ThorEnvironmentCompat;
import com.jalnelix.android.lib.protocol.thor.config.ThorJSON;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

/**
 * The gateway behind {@link ThorManager}: set-up from {@link ThorConfiguration}, the stored
 * configs, and each call. A call is a form POST to {host}/{scope}/{name}/{version} with the fields
 * context, param, v, appkey, timestamp and sign; over https with an encrypt key, context and param
 * are zipped, encrypted and encoded. The answer is {"status":{...},"result":...}; status code 0 is
 * success, any other code is a {@link ThorException} after the account, timestamp and redirect
 * handlers have seen it.
 */
final class ThorManagerImpl {

    /**
     * Points the gateway at another host (scheme and port allowed), e.g. a test server.
     */
    static final String HOST_PROPERTY = "thor.host";

    /**
     * One cached pool shared by every instance; it adds a thread per concurrent async call and
     * reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Volatile and written last in init, so a thread that reads true also sees the fields init set
     * before it.
     */
    private volatile boolean initialized;
    private Context context;
    private ThorConfiguration configuration;
    /**
     * Replaced wholesale by init and reset; until init it is a bare AdapteeManager.
     */
    private AdapteeManager adapteeManager = new AdapteeManager();
    private final InterceptorManager interceptorManager = new InterceptorManager();
    private final ThorContext thorContext = new ThorContextImpl();
    /**
     * Handed to ThorClient.getHttpClient on every client lookup, and emptied by init, by reset and
     * by a lookup that finds nothing.
     */
    private final Map<String, String> requestConfigMap = new HashMap<String, String>();
    /**
     * Maps each tag to the builders of async calls still running; it is guarded by its own
     * monitor, not by this.
     */
    private final Map<String, List<Cancellable>> tagged = new HashMap<String, List<Cancellable>>();
    /**
     * Cache of the shared client; it is null after init or reset, so the next call builds one for
     * the new configuration.
     */
    private HttpClient httpClient;

    boolean isInitialized() {
        return initialized;
    }

    AdapteeManager getAdapteeManager() {
        return adapteeManager;
    }

    InterceptorManager getInterceptorManager() {
        return interceptorManager;
    }

    ThorConfiguration getConfiguration() {
        return configuration;
    }

    Context getContext() {
        return context;
    }

    synchronized void init(Context context, ThorConfiguration config) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        if (config == null) {
            throw new IllegalArgumentException("configuration can't be null");
        }
        // Prefers the application context, so the manager does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configuration = config;
        AdapteeManager manager = new ThorAdateeManager(this.context, config.getHashKey());
        manager.setDebug(config.isDebug());
        if (config.isDebug()) {
            manager.setLogger(new LogPrinter());
        }
        // An unknown JSON choice throws after context and configuration are already replaced, but
        // before the manager or initialized change.
        if (config.getJson() == ThorJSON.FASTJSON) {
            manager.setJsonConverter(new FastjsonConverter());
        } else if (config.getJson() == ThorJSON.GSON) {
            manager.setJsonConverter(new GsonConverter());
        } else if (config.getJson() == ThorJSON.JACKSON) {
            manager.setJsonConverter(new JacksonConverter());
        } else {
            throw new IllegalArgumentException("json type invalid");
        }
        // APM values other than these four set no monitor here.
        if (config.getApm() == ThorAPM.BEIJING) {
            manager.setMonitor(new MonitorAdapter(config.isDebug()));
        } else if (config.getApm() == ThorAPM.HANGZHOU) {
            manager.setMonitor(new MonitorReporter(config.isDebug()));
        } else if (config.getApm() == ThorAPM.CONSOLE) {
            manager.setMonitor(new LogMonitor());
        } else if (config.getApm() == ThorAPM.UNIVERSAL) {
            manager.setMonitor(new MonitorEventReporter(config.isDebug()));
        }
        manager.setChannel(new ChannelInfoDelegate());
        adapteeManager = manager;
        // Lifecycle tracking is hooked up only when the stored context is an Application.
        if (this.context instanceof Application) {
            ThorLifecycleCompat.getInstance().register((Application) this.context);
        }
        // Drops the cached client and its request configs, so the next call builds them with the
        // new configuration.
        httpClient = null;
        requestConfigMap.clear();
        // Set last, so isInitialized turns true only after every step above has succeeded.
        initialized = true;
    }

    /**
     * Leaves context in place, so stored configs stay readable, while every call throws
     * IllegalStateException until init runs again.
     */
    synchronized void reset() {
        initialized = false;
        configuration = null;
        httpClient = null;
        requestConfigMap.clear();
        adapteeManager = new AdapteeManager();
    }

    /**
     * Not synchronized itself; reset and init each take the lock, so another thread can run
     * between them and see the uninitialised state.
     */
    void reset(Context context, ThorConfiguration config) {
        reset();
        init(context, config);
    }

    // ---- stored configs (ThorConfig), null when unset ----

    private SharedPreferences prefs() {
        // Null before the first init, which makes every config read return null and every write
        // return false.
        return context == null ? null : context.getSharedPreferences(ThorConfigItem.KEY, Context.MODE_PRIVATE);
    }

    <T> boolean setConfig(ThorConfig key, T value) {
        SharedPreferences prefs = prefs();
        if (key == null || prefs == null) {
            return false;
        }
        // A null value removes the entry and reports the commit result, with no type check.
        if (value == null) {
            return prefs.edit().remove(key.getKey()).commit();
        }
        // The value's class must equal the key's declared type exactly; for example, an Integer
        // for a key typed Long returns false.
        if (key.getValueType() != value.getClass()) {
            return false;
        }
        // Stored as text and parsed back by the typed getters; commit writes synchronously and
        // returns whether it succeeded.
        return prefs.edit().putString(key.getKey(), String.valueOf(value)).commit();
    }

    private String config(ThorConfig key) {
        SharedPreferences prefs = prefs();
        return prefs == null || key == null ? null : prefs.getString(key.getKey(), null);
    }

    Boolean getBooleanConfig(ThorConfig key) {
        String value = config(key);
        // Boolean.valueOf gives true only for "true" in any letter case; any other text reads as
        // false.
        return value == null ? null : Boolean.valueOf(value);
    }

    Float getFloatConfig(ThorConfig key) {
        String value = config(key);
        // This and the Integer and Long parsing below throw NumberFormatException on text that is
        // not a number; setConfig's type check keeps such text out of its own writes.
        return value == null ? null : Float.valueOf(value);
    }

    Integer getIntConfig(ThorConfig key) {
        String value = config(key);
        return value == null ? null : Integer.valueOf(value);
    }

    Long getLongConfig(ThorConfig key) {
        String value = config(key);
        return value == null ? null : Long.valueOf(value);
    }

    String getStringConfig(ThorConfig key) {
        return config(key);
    }

    // ---- request attributes ----

    String getUserAgent() {
        return ThorUserAgent.from(context);
    }

    String getReferrer(boolean isHttps) {
        return ThorReferrer.from(context, isHttps);
    }

    String getOrigin() {
        return ThorOrigin.from(context);
    }

    String getXOrigin() {
        return ThorXOrigin.from(context);
    }

    String getGzip(boolean enable) {
        return ThorGZip.from(context, enable);
    }

    String getThorVersion() {
        return ThorVersion.from(context);
    }

    String getThorHost() {
        String host = System.getProperty(HOST_PROPERTY);
        // A non-empty thor.host system property wins over the host of the configured environment.
        return host != null && host.length() > 0 ? host : ThorEnvironmentCompat.getThorHost(getEnv());
    }

    String getAppKey() {
        return configuration == null ? null : configuration.getAppKey();
    }

    String getAppSecret() {
        return configuration == null ? null : configuration.getAppSecret();
    }

    String getEncryptKey() {
        return configuration == null ? null : configuration.getEncryptKey();
    }

    String getHashKey() {
        return configuration == null ? null : configuration.getHashKey();
    }

    int getEnv() {
        return configuration == null ? ThorEnvironment.ONLINE : configuration.getEnv();
    }

    String getAppId() {
        String appId = configuration == null ? null : configuration.getAppId();
        // An empty appId falls back to the package name once a context exists.
        return TextUtils.isEmpty(appId) && context != null ? context.getPackageName() : appId;
    }

    String getAppAplias() {
        return configuration == null ? null : configuration.getAppAlias();
    }

    ThorApkProvider getApkProvider() {
        return configuration == null ? null : configuration.getApkProvider();
    }

    Map<String, Object> getContextParam(boolean isOpenApi, String from, String thorProtocolVersion, String apiVersion) {
        // call passes !isAuth as isOpenApi, so after the double negation create receives the
        // builder's auth flag.
        return thorContext.create(!isOpenApi, from, thorProtocolVersion, apiVersion);
    }

    // ---- calls ----

    private synchronized HttpClient httpClient() {
        // Asks ThorClient on every call; a non-null pair replaces the cached client, while null
        // keeps the cached one.
        android.util.Pair<HttpClient, ThorProviderInterceptor> pair = ThorClient.getHttpClient(configuration.isHttpdns(),
                configuration.isDisableH2(), configuration.getThorClient(), false, configuration.getLibraryLoader(),
                adapteeManager, requestConfigMap);
        if (pair != null || httpClient == null) {
            // Only when there is no cached client and the first answer is null are the request
            // configs emptied and the lookup repeated once.
            if (pair == null) {
                requestConfigMap.clear();
                pair = ThorClient.getHttpClient(configuration.isHttpdns(), configuration.isDisableH2(),
                        configuration.getThorClient(), false, configuration.getLibraryLoader(), adapteeManager, requestConfigMap);
            }
            httpClient = pair.first;
            // Each new client gets this manager's interceptors.
            httpClient.setInterceptorManager(interceptorManager);
        }
        return httpClient;
    }

    <T> ThorResult<T> executeAPI(ThorBuilder builder) throws ThorException {
        return execute(builder);
    }

    <T> ThorResult<T> execute(ThorBuilder builder) throws ThorException {
        return execute(null, builder);
    }

    <T> ThorResult<T> execute(HttpClient client, ThorBuilder builder) throws ThorException {
        // Blocking calls are refused on the main thread; executeAsync reaches call directly, on a
        // pool thread, and skips this check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new ThorException(ThorCode.THREAD_ERROR_EXECUTE_ON_MAIN_THREAD);
        }
        // The builder's own type decides parsing, since a blocking call has no callback to infer
        // one from.
        return call(client, builder, builder == null ? null : builder.getType(), false);
    }

    @SuppressWarnings("unchecked")
    private <T> ThorResult<T> call(HttpClient client, ThorBuilder builder, Type type, boolean timestampRetried) throws ThorException {
        // Builder fields are checked before initialisation, so a bad builder yields a
        // ThorException even on an uninitialised manager.
        if (builder == null) {
            throw new ThorException(ThorCode.PARAM_ERROR_BUILDER);
        }
        if (TextUtils.isEmpty(builder.getScope())) {
            throw new ThorException(ThorCode.PARAM_ERROR_SCOPE);
        }
        if (TextUtils.isEmpty(builder.getName())) {
            throw new ThorException(ThorCode.PARAM_ERROR_NAME);
        }
        if (TextUtils.isEmpty(builder.getVersion())) {
            throw new ThorException(ThorCode.PARAM_ERROR_VERSION);
        }
        if (!initialized) {
            // This is an unchecked exception, not a ThorException; executeAsync turns it into
            // NOT_SUPPORT_ERROR.
            throw new IllegalStateException("ThorManager is not initialized");
        }
        JSONConverter json = adapteeManager.getJsonConverter();

        String host = !TextUtils.isEmpty(builder.getHost()) ? builder.getHost() : getThorHost();
        StringBuilder url = new StringBuilder(host.contains("://") ? host : "https://" + host);
        url.append('/').append(builder.getScope()).append('/').append(builder.getName()).append('/').append(builder.getVersion());
        if (builder.getExtraPathParams() != null && !builder.getExtraPathParams().isEmpty()) {
            char separator = '?';
            for (Map.Entry<String, String> entry : builder.getExtraPathParams().entrySet()) {
                url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                separator = '&';
            }
        }
        boolean https = url.toString().startsWith("https");
        // Sealing needs all four: https, the builder's encrypt flag, the configuration's encrypt
        // switch and a non-empty encrypt key.
        boolean secure = https && builder.isEncrypt() && configuration.isEncrypt() && !TextUtils.isEmpty(getEncryptKey());

        Map<String, Object> contextParams = getContextParam(!builder.isAuth(), getUserAgent(), getThorVersion(), builder.getVersion());
        String contextJson = json.toUglyJSONString(contextParams);
        // A call without a request object sends the empty JSON object.
        String paramJson = builder.getRequest() == null ? "{}" : json.toUglyJSONString(builder.getRequest());
        // Taken fresh each time call runs, so the timestamp repeat below sends a new value.
        String timestamp = String.valueOf(ThorTimestamp.from(context));
        Map<String, String> form = new HashMap<String, String>();
        form.put("context", secure ? seal(contextJson) : contextJson);
        form.put("param", secure ? seal(paramJson) : paramJson);
        form.put("v", getThorVersion());
        form.put("appkey", getAppKey() == null ? "" : getAppKey());
        form.put("timestamp", timestamp);
        if (!TextUtils.isEmpty(getAppSecret())) {
            try {
                // Signs a copy of the finished form (context, param, v, appkey and timestamp,
                // sealed when secure) with the app secret. sign is added afterwards, so it never
                // covers itself, and without a secret no sign field is sent.
                form.put("sign", adapteeManager.getSigner().sign(Pair.create(new HashMap<String, String>(form), getAppSecret())));
            } catch (UnsatisfiedLinkError e) {
                // A missing native signing library is reported apart from other signing failures.
                throw new ThorException(ThorCode.IO_ERROR_JNI_UNSATISFIED_LINK, e);
            } catch (Throwable e) {
                throw new ThorException(ThorCode.IO_ERROR_SIGN, e);
            }
        }

        Map<String, String> headers = new HashMap<String, String>();
        if (builder.getHeaders() != null) {
            headers.putAll(builder.getHeaders());
        }
        // Put after the builder's headers, so a builder header with one of these exact keys is
        // overwritten.
        headers.put("x-schema", https ? "https" : "http");
        headers.put("x-encrypt", secure ? "1" : "0");
        headers.put("x-origin", getXOrigin());
        headers.put("accept-encoding", getGzip(true));
        headers.put("referer", getReferrer(https));
        headers.put("referrer", getReferrer(https));
        headers.put("origin", getOrigin());
        headers.put("user-agent", getUserAgent());
        if (adapteeManager.isDebug()) {
            ThorHttpLog.logRequest(url.toString(), "POST", headers, form.get("context"), form.get("param"),
                    form.get("v"), form.get("appkey"), timestamp, form.get("sign"));
        }

        // An explicit client bypasses the cached one and its lookup.
        HttpClient http = client != null ? client : httpClient();
        // Diagnostics and monitor params are collected only from here on; failures while building
        // the form above throw before the try and produce no report.
        ThorDiagnosticsContextImpl diagnostics = new ThorDiagnosticsContextImpl();
        diagnostics.setUrl(url.toString());
        diagnostics.setTag(builder.getTag());
        diagnostics.setRequestHeaders(headers);
        diagnostics.setRequest(builder.getRequest());
        diagnostics.setRequestJSON(paramJson);
        diagnostics.setContext(contextParams);
        diagnostics.setContextJSON(contextJson);
        diagnostics.setTimestamp(timestamp);
        diagnostics.trackStart();
        Map<String, String> monitor = new HashMap<String, String>();
        monitor.put("api", builder.getScope() + "/" + builder.getName() + "/" + builder.getVersion());
        try {
            Response response = send(http, builder, url.toString(), headers, form);
            // Recorded before the body is opened, so a non-200 answer still reports its HTTP
            // status.
            monitor.put("http_status_code", String.valueOf(response.getStatusCode()));
            diagnostics.setResponseHeaders(response.getHeaders());
            byte[] data = open(response);
            // Decoded as UTF-8 for both parsing and diagnostics.
            String body = new String(data, java.nio.charset.StandardCharsets.UTF_8);
            diagnostics.setResponseBody(body);
            if (adapteeManager.isDebug()) {
                ThorHttpLog.logResponse(url.toString(), response.getStatusCode(), response.getStatusMessage(), response.getHeaders(), data);
            }
            // The x-trace-id response header is attached to the parsed status.
            ThorResult<T> result = parse(body, type, response.getHeader("x-trace-id"));
            ThorStatus status = result.getStatus();
            monitor.put("status_code", String.valueOf(status.getCode()));
            diagnostics.setThorResult(result);
            // Success returns, yet the finally block still times and reports the call, with
            // status_code 0.
            if (status.getCode() == 0) {
                return result;
            }
            // The handlers see every non-zero status before any exception is thrown, including the
            // timestamp case.
            dispatch(builder, status);
            if (status.getCode() == ThorCode.TIMESTAMP.getCode()) {
                ThorTimestamp.serverTime(result);
                // Only one repeat: the nested call sends a fresh timestamp and signature and
                // reports on its own, and a second timestamp error is thrown as a ThorException.
                // The outer call also reports, so a repeated call is reported twice.
                if (!timestampRetried) {
                    return call(client, builder, type, true);
                }
            }
            throw new ThorException(status);
        } catch (ThorException e) {
            // Catches failures from sending, opening and parsing as well as the status thrown
            // above, and records the exception's code as status_code; for a status failure the two
            // codes are equal.
            diagnostics.setThorException(e);
            monitor.put("status_code", String.valueOf(e.getCode()));
            throw e;
        } finally {
            diagnostics.trackEnd();
            diagnostics.setMonitorParams(monitor);
            report(diagnostics, monitor);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            // URLEncoder raises UnsupportedEncodingException, an IOException, only for an unknown
            // charset; the raw value is then used unchanged.
            return value;
        }
    }

    /**
     * zip, encrypt, encode: the https form of a field.
     */
    private String seal(String text) throws ThorException {
        byte[] data;
        try {
            // The order is zip, then encrypt with the encrypt key, then encode to text; open
            // undoes the decrypt and unzip steps in reverse order on answers.
            data = adapteeManager.getZip().compress(text.getBytes("UTF-8"));
        } catch (Throwable e) {
            throw new ThorException(ThorCode.IO_ERROR_GZIP, e);
        }
        try {
            data = adapteeManager.getEncryptor().encrypt(Pair.create(data, getEncryptKey()));
        } catch (UnsatisfiedLinkError e) {
            throw new ThorException(ThorCode.IO_ERROR_JNI_UNSATISFIED_LINK, e);
        } catch (Throwable e) {
            throw new ThorException(ThorCode.IO_ERROR_ENCRYPT, e);
        }
        String encoded = adapteeManager.getEncoder().encode(data);
        // A null encoding is reported as IO_ERROR_ENCODE instead of being sent.
        if (encoded == null) {
            throw new ThorException(ThorCode.IO_ERROR_ENCODE);
        }
        return encoded;
    }

    private Response send(HttpClient http, ThorBuilder builder, String url, Map<String, String> headers,
                          Map<String, String> form) throws ThorException {
        // The retry count plus one, never below one: 2 gives three attempts, and -1 gives one.
        int attempts = Math.max(0, builder.getRetryCount()) + 1;
        ThorException last = null;
        for (int i = 0; i < attempts; i++) {
            // Checked before each attempt, so a cancel stops any further retries with
            // IO_ERROR_INTERRUPTED.
            if (builder.isCanceled()) {
                throw new ThorException(ThorCode.IO_ERROR_INTERRUPTED);
            }
            // A fresh request, header copy and form body for each attempt, so no attempt reuses
            // another's request object.
            Request request = new Request(url);
            request.setMethod("POST");
            request.setHeaders(new HashMap<String, String>(headers));
            request.setBody(http.createRequestBody(FormBody.create().addAll(form)));
            request.setTag(builder.getTag());
            request.setConnectTimeout(builder.getTimeout());
            request.setReadTimeout(builder.getTimeout());
            // The builder's cancel delegate moves to the current attempt's request each time
            // round.
            builder.setCancellableDelegate(request);
            try {
                return http.execute(request);
            } catch (SocketTimeoutException e) {
                // Timeout, DNS, connect, SSL and other IO failures are remembered and retried.
                // SocketTimeoutException extends InterruptedIOException, so its catch must come
                // first or timeouts would end the loop at once.
                last = new ThorException(ThorCode.IO_ERROR_TIMEOUT, e);
            } catch (UnknownHostException e) {
                last = new ThorException(ThorCode.IO_ERROR_DNS, e);
            } catch (ConnectException e) {
                last = new ThorException(ThorCode.IO_ERROR_CONNECT, e);
            } catch (SSLException e) {
                last = new ThorException(ThorCode.IO_ERROR_SSL, e);
            } catch (InterruptedIOException e) {
                // Any other interruption, and any non-IO Throwable below, ends the loop without
                // retrying.
                throw new ThorException(ThorCode.IO_ERROR_INTERRUPTED, e);
            } catch (IOException e) {
                last = new ThorException(ThorCode.IO_ERROR, e);
            } catch (Throwable e) {
                throw new ThorException(ThorCode.OTHER_ERROR, e);
            }
        }
        // Reached only after every attempt failed with a retried error, so last holds the final
        // attempt's failure.
        throw last;
    }

    /**
     * The body bytes after the checksum, decrypt and unzip that the response headers ask for.
     */
    private byte[] open(Response response) throws ThorException {
        // A non-200 answer is closed and reported with its HTTP status as the sub-code; for
        // example, 503 gives HTTP_ERROR_STATUS_CODE_NOT_200 with subCode 503.
        if (response.getStatusCode() != 200) {
            response.close();
            throw new ThorException(ThorCode.HTTP_ERROR_STATUS_CODE_NOT_200.getCode(), response.getStatusCode(),
                    ThorCode.HTTP_ERROR_STATUS_CODE_NOT_200.getMessage(), null, null, null);
        }
        byte[] data;
        try {
            data = response.getBody() == null ? null : response.getBody().bytes();
        } catch (IOException e) {
            throw new ThorException(ThorCode.IO_ERROR_READ_BYTES, e);
        } finally {
            // Closed whether or not the read succeeded.
            response.close();
        }
        if (data == null) {
            throw new ThorException(ThorCode.PARSE_ERROR_API_RESPONSE_BODY);
        }
        // When the header has a checksum, it is compared, ignoring case, against one taken over
        // the bytes as received, before decryption and unzipping.
        String checksum = response.getHeader("x-checksum");
        if (!TextUtils.isEmpty(checksum)) {
            String computed;
            try {
                computed = adapteeManager.getChecksum().fingerprint(Pair.create(data, (String) null));
            } catch (Throwable e) {
                throw new ThorException(ThorCode.CHECKSUM_ERROR_CALCULATE, e);
            }
            if (!checksum.equalsIgnoreCase(computed)) {
                throw new ThorException(ThorCode.CHECKSUM_ERROR_NOT_EQUAL);
            }
        }
        // Decrypts only when the server marks the body with x-encrypt 1, whether or not the
        // request was sealed.
        if ("1".equals(response.getHeader("x-encrypt"))) {
            try {
                data = adapteeManager.getDecryptor().decrypt(Pair.create(data, getEncryptKey()));
            } catch (UnsatisfiedLinkError e) {
                throw new ThorException(ThorCode.IO_ERROR_JNI_UNSATISFIED_LINK, e);
            } catch (Throwable e) {
                throw new ThorException(ThorCode.IO_ERROR_DECRYPT, e);
            }
        }
        String encoding = response.getHeader("content-encoding");
        // Unzips only when content-encoding matches the same value sent in accept-encoding.
        if (encoding != null && encoding.equalsIgnoreCase(getGzip(true))) {
            try {
                data = adapteeManager.getUnzip().decompress(data);
            } catch (Throwable e) {
                throw new ThorException(ThorCode.IO_ERROR_UNGZIP, e);
            }
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private <T> ThorResult<T> parse(String body, Type type, String traceId) throws ThorException {
        JSONConverter json = adapteeManager.getJsonConverter();
        Pair<Object, Object> pair;
        try {
            // Pulls status and result out of the body as a pair; either part may be null.
            pair = json.getString(body, "status", "result");
        } catch (Throwable e) {
            throw new ThorException(ThorCode.PARSE_ERROR_JSON, e);
        }
        ThorStatus status;
        try {
            // A status given as an object is turned back into JSON text before being parsed into
            // ThorStatus.
            status = pair == null || pair.first == null ? null
                    : json.parseToObject(ThorStatus.class, text(json, pair.first));
        } catch (Throwable e) {
            throw new ThorException(ThorCode.PARSE_ERROR_PARSE_STATUS, e);
        }
        // A body without a status is a parse error, even when the HTTP call succeeded.
        if (status == null) {
            throw new ThorException(ThorCode.PARSE_ERROR_PARSE_STATUS);
        }
        status.setTraceId(traceId);
        ThorResult<T> result = new ThorResult<T>();
        result.setStatus(status);
        // The result is read only on status 0; failed statuses keep a null result.
        if (status.getCode() == 0 && pair.second != null) {
            try {
                // No type, or String, returns the result as raw text, so {"id":1} stays the string
                // {"id":1}.
                if (type == null || type == String.class) {
                    result.setResult((T) (pair.second instanceof String ? pair.second : text(json, pair.second)));
                } else {
                    result.setResult(json.parseToObject(type, text(json, pair.second)));
                }
            } catch (Throwable e) {
                throw new ThorException(ThorCode.PARSE_ERROR_JSON, e);
            }
        }
        return result;
    }

    private static String text(JSONConverter json, Object value) {
        return value instanceof String ? (String) value : json.toUglyJSONString(value);
    }

    private void dispatch(ThorBuilder builder, ThorStatus status) {
        if (status.getCode() == ThorCode.ACCOUNT_ERROR_NEED_LOGIN.getCode()) {
            // A need-login status with the token-overdue sub-code asks for a token refresh; any
            // other sub-code asks for login.
            if (status.getSubCode() == ThorCode.ACCOUNT_ERROR_TOKEN_OVERDATA.getSubCode()) {
                ThorLogin.getInstance().dispatchNeedRefreshToken(status);
            } else {
                ThorLogin.getInstance().dispatchNeedLogin(status);
            }
        } else if (status.getCode() == ThorCode.ACCOUNT_ERROR_NO_ACCESS.getCode()) {
            ThorLogin.getInstance().dispatchNeedAccessRight(status);
        } else if (status.getCode() == ThorCode.ACCOUNT_ERROR_REAL_CERTIFY.getCode()) {
            ThorLogin.getInstance().dispatchNeedRealCertify(status);
        } else if (status.getCode() == ThorCode.REDIRECT.getCode()) {
            ThorRedirect.getInstance().dispatchRedirect(builder.getScope(), builder.getName(), builder.getVersion(), status);
        }
    }

    private void report(ThorDiagnosticsContextImpl diagnostics, Map<String, String> monitor) {
        // Everything here is caught and logged, so a failing monitor or diagnostics handler cannot
        // replace the call's result or exception.
        try {
            if (adapteeManager.getMonitor() != null) {
                // total_time is added only when a monitor exists.
                monitor.put("total_time", String.valueOf(diagnostics.getTotalTime()));
                adapteeManager.getMonitor().report("thor", monitor);
            }
            if (configuration != null && configuration.getDiagnosticsHandler() != null) {
                configuration.getDiagnosticsHandler().onDiagnostics(context, diagnostics);
            }
        } catch (Throwable e) {
            adapteeManager.log(e);
        }
    }

    <T> Cancellable executeAPIAsync(ThorBuilder builder, ThorCallback<T> callback) {
        return executeAsync((HttpClient) null, builder, callback);
    }

    <T> Cancellable executeAsync(ThorBuilder builder, ThorCallback<T> callback) {
        return executeAsync((HttpClient) null, builder, callback);
    }

    <T> Cancellable executeAsync(final HttpClient client, final ThorBuilder builder, final ThorCallback<T> callback) {
        // The builder's type wins; otherwise the callback's type is used, as found by typeOf.
        final Type type = builder != null && builder.getType() != null ? builder.getType() : typeOf(callback);
        final String tag = builder != null ? builder.getTag() : null;
        // Untagged calls are not listed, so neither cancel nor cancelAll cancels their builder.
        if (tag != null) {
            synchronized (tagged) {
                List<Cancellable> list = tagged.get(tag);
                if (list == null) {
                    list = new ArrayList<Cancellable>();
                    tagged.put(tag, list);
                }
                // The builder itself is the Cancellable stored here and returned below, so
                // cancel(tag) and the caller's handle act on the same object.
                list.add(builder);
            }
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ThorResult<T> result = null;
                ThorException error = null;
                try {
                    result = call(client, builder, type, false);
                } catch (ThorException e) {
                    error = e;
                } catch (Throwable e) {
                    // Failures that are not ThorExceptions, including the IllegalStateException of
                    // an uninitialised manager, reach the callback as NOT_SUPPORT_ERROR.
                    error = new ThorException(ThorCode.NOT_SUPPORT_ERROR, e);
                } finally {
                    // Removed in finally, so the tag's list shrinks even after a failure, and an
                    // emptied list drops its tag.
                    if (tag != null) {
                        synchronized (tagged) {
                            List<Cancellable> list = tagged.get(tag);
                            if (list != null && list.remove(builder) && list.isEmpty()) {
                                tagged.remove(tag);
                            }
                        }
                    }
                }
                // With no callback, or with a builder canceled in the meantime, nothing is
                // delivered, not even onFinished.
                if (callback == null || (builder != null && builder.isCanceled())) {
                    return;
                }
                final ThorResult<T> success = result;
                final ThorException failure = error;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (failure != null) {
                                callback.onFailure(failure);
                            } else {
                                callback.onSuccess(success.getStatus(), success.getResult());
                            }
                        } finally {
                            // onFinished follows onSuccess or onFailure even when they throw.
                            callback.onFinished();
                        }
                    }
                };
                // A null builder, which fails with PARAM_ERROR_BUILDER, delivers on the UI thread;
                // otherwise callbackOnUI picks the UI thread or this pool thread.
                if (builder == null || builder.isCallbackOnUI()) {
                    ThreadUtils.postOnUiThread(deliver);
                } else {
                    deliver.run();
                }
            }
        });
        // Null when the builder is null.
        return builder;
    }

    /**
     * The result type a callback asks for: its type, type token or class, else the type argument
     * its class gives ThorCallback; String when none is concrete.
     */
    private static Type typeOf(ThorCallback<?> callback) {
        if (callback == null) {
            return String.class;
        }
        if (callback.getType() != null) {
            return callback.getType();
        }
        if (callback.getTypeToken() != null) {
            return callback.getTypeToken().getType();
        }
        if (callback.getClazz() != null) {
            return callback.getClazz();
        }
        // Walks up the callback's class chain, stopping at ThorCallback, and returns the first
        // type argument of the first parameterised superclass whose argument is concrete. For
        // example, new ThorCallback<User>(){} yields User, while a type variable such as T is
        // skipped and the walk goes on.
        for (Class<?> c = callback.getClass(); c != null && c != ThorCallback.class; c = c.getSuperclass()) {
            Type generic = c.getGenericSuperclass();
            if (generic instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    return argument;
                }
            }
        }
        return String.class;
    }

    // ---- @ThorApi services ----

    private static ThorBuilder fromAnnotation(ThorApi api, Object params, Type type) {
        // An empty host or tag becomes null, so the gateway host is used and the call is untagged;
        // encrypt GLOBAL passes null, and any other value passes whether it is WITH_ENCRYPT.
        ThorBuilder builder = ThorBuilder.newThorBuilder()
                .setHost(TextUtils.isEmpty(api.host()) ? null : api.host())
                .setScope(api.scope())
                .setName(api.name())
                .setVersion(api.version())
                .setAuth(api.auth())
                .setTimeout(api.timeout())
                .setTag(TextUtils.isEmpty(api.tag()) ? null : api.tag())
                .setCallbackOnUI(api.callbackOnUI())
                .setType(type)
                .setEncrypt(api.encrypt() == ThorApi.Encrypt.GLOBAL ? null : api.encrypt() == ThorApi.Encrypt.WITH_ENCRYPT)
                .setRequest(params);
        builder.setRetryWhenHttpsFailed(api.retryWhenHttpsFailed());
        // params and headers both use the k1=v1&k2=v2 form parsed by pairs.
        for (String[] pair : pairs(api.params())) {
            builder.addPathParam(pair[0], pair[1]);
        }
        for (String[] pair : pairs(api.headers())) {
            builder.addHeader(pair[0], pair[1]);
        }
        return builder;
    }

    /**
     * "k1=v1&k2=v2" as key and value pairs.
     */
    private static List<String[]> pairs(String text) {
        List<String[]> pairs = new ArrayList<String[]>();
        if (!TextUtils.isEmpty(text)) {
            for (String item : text.split("&")) {
                int at = item.indexOf('=');
                // Items with no '=', or with '=' first, are dropped, and only the first '='
                // splits; so "a=1&b&=c&d=x=y" yields a=1 and d=x=y, both trimmed.
                if (at > 0) {
                    pairs.add(new String[]{item.substring(0, at).trim(), item.substring(at + 1).trim()});
                }
            }
        }
        return pairs;
    }

    <T> ThorResult<T> execute(Type clazz, ThorApi annotation, Object params) throws ThorException {
        // A parameterised return type gives its first type argument, so ThorResult<User> gives
        // User; otherwise the annotation's type is used unless it is Object, and otherwise null
        // gives a string result.
        Type type = clazz instanceof ParameterizedType ? ((ParameterizedType) clazz).getActualTypeArguments()[0]
                : annotation.type() != Object.class ? annotation.type() : null;
        return execute(fromAnnotation(annotation, params, type));
    }

    <T> Cancellable executeAsync(ThorApi annotation, Object params, ThorCallback<T> callback) {
        // A null type here lets executeAsync fall back to the callback's type.
        Type type = annotation.type() != Object.class ? annotation.type() : null;
        return executeAsync(fromAnnotation(annotation, params, type), callback);
    }

    <T> T getService(Class<T> clazz) {
        return ThorService.getService(clazz.getClassLoader(), clazz);
    }

    <T> T getService(ClassLoader classLoader, Class<T> clazz) {
        return ThorService.getService(classLoader, clazz);
    }

    void cancel(String uniqueTag) {
        List<Cancellable> list;
        synchronized (tagged) {
            // The list is taken out under the lock and cancelled outside it.
            list = tagged.remove(uniqueTag);
        }
        if (list != null) {
            for (Cancellable cancellable : list) {
                cancellable.cancel();
            }
        }
        // Also cancels by tag, but on the cached client only; clients passed in explicitly are not
        // reached here.
        if (httpClient != null && uniqueTag != null) {
            httpClient.cancel(uniqueTag);
        }
    }

    void cancelAll() {
        List<Cancellable> all = new ArrayList<Cancellable>();
        synchronized (tagged) {
            for (List<Cancellable> list : tagged.values()) {
                all.addAll(list);
            }
            // Clears every tag at once, so workers still running then find no list to remove
            // themselves from.
            tagged.clear();
        }
        for (Cancellable cancellable : all) {
            cancellable.cancel();
        }
        if (httpClient != null) {
            httpClient.cancelAll();
        }
    }
}
