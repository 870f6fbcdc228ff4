/*
 * Public entry point of the Thor layer: a lazily created singleton whose methods each forward to
 * one ThorManagerImpl. Configuration, context, keys and request handling therefore live in that
 * object and are shared by every caller of getInstance. ThorLogin and ThorNativeBridge read the
 * configuration, context and APK provider through it. ThorNativeBridge's fallback load needs the
 * context, so init must run before that class is first used. Requests go through the synchronous
 * execute methods, which return a ThorResult or throw ThorException, or through the async ones,
 * which return a Cancellable and report to a ThorCallback.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.InterceptorManager;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.lang.reflect.Type;
import java.util.Map;

public final class ThorManager {

    private static volatile ThorManager sInstance;

    /**
     * Created with the manager and never reassigned in this class, so both reset overloads act on
     * this same object.
     */
    private ThorManagerImpl thorManagerImpl = new ThorManagerImpl();

    public static ThorManager getInstance() {
        // Fast path: once the instance exists it is returned without taking the lock.
        if (sInstance != null) {
            return sInstance;
        }
        if (sInstance == null) {
            synchronized (ThorManager.class) {
                // Rechecked under the lock so that concurrent first calls create only one
                // instance.
                if (sInstance == null) {
                    sInstance = new ThorManager();
                }
            }
        }
        return sInstance;
    }

    private ThorManager() {
        super();
    }

    /**
     * Package-private, like reset and the annotation-based execute overloads, so only code in this
     * package can call it.
     */
    boolean isInitialized() {
        return thorManagerImpl.isInitialized();
    }

    public AdapteeManager getAdapteeManager() {
        return thorManagerImpl.getAdapteeManager();
    }

    public InterceptorManager getInterceptorManager() {
        return thorManagerImpl.getInterceptorManager();
    }

    public ThorConfiguration getConfiguration() {
        return thorManagerImpl.getConfiguration();
    }

    /**
     * Generic, so one method sets a value of any type for a ThorConfig key. The typed getters
     * below read values back as boxed types.
     */
    public <T> boolean setConfig(ThorConfig key, T value) {
        return thorManagerImpl.setConfig(key, value);
    }

    public Boolean getBooleanConfig(ThorConfig key) {
        return thorManagerImpl.getBooleanConfig(key);
    }

    public Float getFloatConfig(ThorConfig key) {
        return thorManagerImpl.getFloatConfig(key);
    }

    public Integer getIntConfig(ThorConfig key) {
        return thorManagerImpl.getIntConfig(key);
    }

    public Long getLongConfig(ThorConfig key) {
        return thorManagerImpl.getLongConfig(key);
    }

    public String getStringConfig(ThorConfig key) {
        return thorManagerImpl.getStringConfig(key);
    }

    void reset() {
        thorManagerImpl.reset();
    }

    /**
     * Unlike the no-argument reset, this overload passes a new context and configuration to the
     * implementation.
     */
    void reset(Context context, ThorConfiguration config) {
        thorManagerImpl.reset(context, config);
    }

    public void init(Context context, ThorConfiguration config) {
        thorManagerImpl.init(context, config);
    }

    public Context getContext() {
        return thorManagerImpl.getContext();
    }

    public String getUserAgent() {
        return thorManagerImpl.getUserAgent();
    }

    /**
     * The flag is passed through unchanged, and ThorManagerImpl decides what it changes.
     */
    public String getReferrer(boolean isHttps) {
        return thorManagerImpl.getReferrer(isHttps);
    }

    public String getOrigin() {
        return thorManagerImpl.getOrigin();
    }

    public String getXOrigin() {
        return thorManagerImpl.getXOrigin();
    }

    public String getGzip(boolean enable) {
        return thorManagerImpl.getGzip(enable);
    }

    public String getThorVersion() {
        return thorManagerImpl.getThorVersion();
    }

    public String getThorHost() {
        return thorManagerImpl.getThorHost();
    }

    public String getAppKey() {
        return thorManagerImpl.getAppKey();
    }

    public String getAppSecret() {
        return thorManagerImpl.getAppSecret();
    }

    public String getEncryptKey() {
        return thorManagerImpl.getEncryptKey();
    }

    public String getHashKey() {
        return thorManagerImpl.getHashKey();
    }

    public int getEnv() {
        return thorManagerImpl.getEnv();
    }

    public String getAppId() {
        return thorManagerImpl.getAppId();
    }

    public String getAppAplias() {
        return thorManagerImpl.getAppAplias();
    }

    public ThorApkProvider getApkProvider() {
        return thorManagerImpl.getApkProvider();
    }

    public Map<String, Object> getContextParam(boolean isOpenApi, String from, String thorProtocolVersion, String apiVersion) {
        return thorManagerImpl.getContextParam(isOpenApi, from, thorProtocolVersion, apiVersion);
    }

    /**
     * Public builder-based call. The package-private execute overloads below add a form that takes
     * an explicit HttpClient.
     */
    public <T> ThorResult<T> executeAPI(ThorBuilder builder) throws ThorException {
        return thorManagerImpl.executeAPI(builder);
    }

    <T> ThorResult<T> execute(ThorBuilder builder) throws ThorException {
        return thorManagerImpl.execute(builder);
    }

    <T> ThorResult<T> execute(HttpClient httpClient, ThorBuilder builder) throws ThorException {
        return thorManagerImpl.execute(httpClient, builder);
    }

    /**
     * Asynchronous form: it returns a Cancellable right away and reports the outcome to the
     * callback, since it declares no checked exception.
     */
    public <T> Cancellable executeAPIAsync(ThorBuilder builder, ThorCallback<T> callback) {
        return thorManagerImpl.executeAPIAsync(builder, callback);
    }

    <T> Cancellable executeAsync(ThorBuilder builder, ThorCallback<T> callback) {
        return thorManagerImpl.executeAsync(builder, callback);
    }

    <T> Cancellable executeAsync(HttpClient httpClient, ThorBuilder builder, ThorCallback<T> callback) {
        return thorManagerImpl.executeAsync(httpClient, builder, callback);
    }

    <T> ThorResult<T> execute(Type clazz, ThorApi annotation, Object params) throws ThorException {
        // This variant takes a result Type, a ThorApi annotation and a parameter object in place
        // of a ThorBuilder.
        return thorManagerImpl.execute(clazz, annotation, params);
    }

    <T> Cancellable executeAsync(ThorApi annotation, Object params, ThorCallback<T> callback) {
        return thorManagerImpl.executeAsync(annotation, params, callback);
    }

    public final <T> T getService(Class<T> clazz) {
        return thorManagerImpl.getService(clazz);
    }

    /**
     * Same as getService(Class), but also passes the caller's ClassLoader to the implementation.
     */
    public final <T> T getService(ClassLoader classLoader, Class<T> clazz) {
        return thorManagerImpl.getService(classLoader, clazz);
    }

    /**
     * Forwards the tag unchanged; matching requests to the tag is left to ThorManagerImpl.
     */
    public final void cancel(String uniqueTag) {
        thorManagerImpl.cancel(uniqueTag);
    }

    public final void cancelAll() {
        thorManagerImpl.cancelAll();
    }

}
