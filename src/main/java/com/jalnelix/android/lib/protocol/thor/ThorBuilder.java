/*
 * Mutable, chainable description of one API call. execute and executeAsync hand the builder itself
 * to the ThorManager singleton. The builder also acts as the call's Cancellable:
 * setCancellableDelegate stores a delegate, cancel marks the builder and forwards to that
 * delegate, and retry clears the cancel state before running the same builder again. Most setters
 * store values with no checks. The exceptions: setHost resolves ${env} hosts, addHeader and
 * addPathParam create their maps lazily, and setRequest refuses wrapper and String bodies.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.config.ThorEnvironmentCompat;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求构造器
 */
public final class ThorBuilder implements Cancellable {
    private String host;
    private String scope;
    private String name;
    private String version;
    /**
     * Defaults: auth on, timeout 10000, callbacks on the UI thread and no HTTPS retry. encrypt
     * stays null until set, which means no explicit choice was made.
     */
    private boolean auth = true;
    private String tag;
    private Map<String, String> extraPathParams;
    private Object request;
    private Type type;
    private Map<String, String> header;
    private int timeout = 10000;
    private int retryCount;
    private Boolean encrypt = null;
    private boolean callbackOnUI = true;
    private boolean retryWhenHttpsFailed = false;

    /**
     * Cancel state: the delegate receives cancel(), and isCanceled records that a cancel was asked
     * for. resetThorBuilder clears both.
     */
    private Cancellable cancellableDelegate;
    private boolean isCanceled;

    private ThorBuilder() {
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Package-private. The delegate stored here is what cancel() forwards to, and a later call
     * replaces the earlier one.
     */
    void setCancellableDelegate(Cancellable delegate) {
        cancellableDelegate = delegate;
    }

    private void resetCancellableDelegate() {
        isCanceled = false;
        cancellableDelegate = null;
    }

    /**
     * Clears only the cancel state and keeps every request field, so retry resends the same
     * parameters.
     */
    void resetThorBuilder() {
        resetCancellableDelegate();
    }

    @Override
    public boolean cancel() {
        // The flag is set even when there is no delegate, so isCanceled still shows a cancel made
        // before one exists. The method returns true only when a delegate exists and its cancel
        // did not throw; the delegate's own boolean result is ignored.
        isCanceled = true;
        if (cancellableDelegate != null) {
            try {
                cancellableDelegate.cancel();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 生成一个新的接口请求构造器
     */
    public static ThorBuilder newThorBuilder() {
        return new ThorBuilder();
    }

    /**
     * 开始调用接口，同步方法
     *
     * @return 解析后接口结果
     */
    public <T> ThorResult<T> execute() throws ThorException {
        // ThorManager receives this builder object itself, not a copy of its fields.
        return ThorManager.getInstance().execute(this);
    }

    /**
     * 开始调用接口，同步方法
     *
     * @param okHttpClient 自定义的HttpClient
     * @return 解析后接口结果
     */
    public <T> ThorResult<T> execute(HttpClient okHttpClient) throws ThorException {
        return ThorManager.getInstance().execute(okHttpClient, this);
    }

    /**
     * 开始调用接口，异步方法
     *
     * @param callback 接口结果回调函数
     * @return 用于立即取消接口请求的类
     */
    public <T> Cancellable executeAsync(ThorCallback<T> callback) {
        return ThorManager.getInstance().executeAsync(this, callback);
    }

    /**
     * 开始调用接口，异步方法
     *
     * @param callback 接口结果回调函数
     * @return 用于立即取消接口请求的类
     */
    public <T> Cancellable executeAsync(HttpClient okHttpClient, ThorCallback<T> callback) {
        return ThorManager.getInstance().executeAsync(okHttpClient, this, callback);
    }

    /**
     * 重传请求
     *
     * @return 接口结果
     */
    public <T> ThorResult<T> retry() throws ThorException {
        // The reset must come first. Without it, a builder cancelled during the last attempt would
        // keep isCanceled true and the old delegate.
        resetThorBuilder();
        return execute();
    }

    /**
     * 重传请求
     *
     * @return 接口结果
     */
    public <T> ThorResult<T> retry(HttpClient okHttpClient) throws ThorException {
        resetThorBuilder();
        return execute(okHttpClient);
    }

    /**
     * 获取接口请求的自定义host名
     *
     * @return host名
     */
    public String getHost() {
        return host;
    }

    /**
     * 设置接口请求的自定义host名
     *
     * @param host host名
     */
    public ThorBuilder setHost(String host) {
        // Only a host containing ${env} is looked up. If ThorEnvironmentCompat returns null or
        // empty, the raw template is stored, so "api.${env}.x" with no mapping stays as written.
        if (null != host && host.contains("${env}")) {
            String envHost = ThorEnvironmentCompat.getEnvHost(host);
            if (null != envHost && 0 < envHost.length()) {
                this.host = envHost;
                return this;
            }
        }
        this.host = host;
        return this;
    }

    /**
     * 获取接口请求标记
     *
     * @return 接口请求标记
     */
    public String getTag() {
        return tag;
    }

    /**
     * 设置接口请求标记
     *
     * @param tag 接口请求标记
     */
    public ThorBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 接口是否有登录授权校验
     *
     * @return true - 有授权校验
     */
    public boolean isAuth() {
        return auth;
    }

    /**
     * 设置接口是否有登录授权校验
     *
     * @param auth true - 有授权校验
     */
    public ThorBuilder setAuth(boolean auth) {
        this.auth = auth;
        return this;
    }

    /**
     * 获取接口空间名
     *
     * @return 接口空间名
     */
    public String getScope() {
        return scope;
    }

    /**
     * 设置接口空间名
     *
     * @param scope 接口空间名
     */
    public ThorBuilder setScope(String scope) {
        this.scope = scope;
        return this;
    }

    /**
     * 获取接口方法名
     *
     * @return 接口方法名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置接口方法名
     *
     * @param name 接口方法名
     */
    public ThorBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * 获取接口版本号
     *
     * @return 接口版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置接口版本号
     *
     * @param version 接口版本号
     */
    public ThorBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * 获取接口请求路径中的参数
     *
     * @return 接口请求路径中的参数
     */
    public Map<String, String> getExtraPathParams() {
        return extraPathParams;
    }

    /**
     * 添加接口请求路径中的参数
     *
     * @param key   路径参数名
     * @param value 路径参数值
     */
    public ThorBuilder addPathParam(String key, String value) {
        // Entries with a null or empty key, or a null value, are dropped silently. The map is
        // created on the first valid entry, so getExtraPathParams returns null until then.
        if (null != key && 0 < key.length() && null != value) {
            if (null == extraPathParams) {
                extraPathParams = new HashMap<>();
            }
            extraPathParams.put(key, value);
        }
        return this;
    }

    /**
     * 获取接口请求数据
     *
     * @return 接口请求数据
     */
    public Object getRequest() {
        return request;
    }

    /**
     * 设置接口请求数据
     *
     * @param request 接口请求数据
     */
    public ThorBuilder setRequest(Object request) {
        if (null != request) {
            Class<?> cls = request.getClass();
            if (boolean.class == cls
                    || byte.class == cls
                    || char.class == cls
                    || double.class == cls
                    || float.class == cls
                    || int.class == cls
                    || long.class == cls
                    || short.class == cls) {
                throw new IllegalArgumentException("参数不能为基本数据类型");
            }
            // Exact class checks reject boxed primitives and String; any other object, and null,
            // is accepted.
            if (Boolean.class == cls
                    || Byte.class == cls
                    || Character.class == cls
                    || Double.class == cls
                    || Float.class == cls
                    || Integer.class == cls
                    || Long.class == cls
                    || Short.class == cls) {
                throw new IllegalArgumentException("参数不能为基本数据类型的包装类型");
            }
            if (String.class == cls) {
                throw new IllegalArgumentException("参数不能为字符串类型");
            }
        }
        this.request = request;
        return this;
    }

    /**
     * 获取接口返回的响应数据类型
     *
     * @return 响应数据类型
     */
    public Type getType() {
        return type;
    }

    /**
     * 设置接口返回的响应数据类型
     *
     * @param type 响应数据类型
     */
    public ThorBuilder setType(Type type) {
        this.type = type;
        return this;
    }

    /**
     * 获取接口请求的Header参数
     *
     * @return Header参数
     */
    public Map<String, String> getHeaders() {
        return header;
    }

    /**
     * 设置接口请求的Header参数
     *
     * @param header Header参数
     */
    public ThorBuilder setHeaders(Map<String, String> header) {
        // Stores the caller's map itself, so a later addHeader puts entries into that same map
        // object. Passing null lets the next addHeader start a fresh HashMap.
        this.header = header;
        return this;
    }

    /**
     * 添加接口请求的HTTP Header参数
     *
     * @param key   Header参数名
     * @param value Header参数值
     */
    public ThorBuilder addHeader(String key, String value) {
        // Same filtering as addPathParam: a null or empty key, or a null value, is ignored.
        if (null != key && 0 < key.length() && null != value) {
            if (null == header) {
                header = new HashMap<>();
            }
            header.put(key, value);
        }
        return this;
    }

    /**
     * 获取接口请求超时的毫秒数
     *
     * @return 毫秒数
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 设置接口请求超时的毫秒数
     *
     * @param timeout 毫秒数
     */
    public ThorBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * 获取接口请求重试的次数
     *
     * @return 重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 设置接口请求重试的次数
     *
     * @param retryCount 重试次数
     */
    public ThorBuilder setRetryCount(int retryCount) {
        // Only stored; nothing in this class reads or limits it.
        this.retryCount = retryCount;
        return this;
    }

    /**
     * 设置加密策略
     *
     * @param encrypt 加密策略
     */
    public ThorBuilder setEncrypt(Boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    /**
     * 获取这次请求加密策略
     *
     * @return 加密策略
     */
    public Boolean isEncrypt() {
        // Falls back to true when no choice was set. For example, after setEncrypt(null),
        // isEncrypt() gives true while getEncrypt() gives null.
        return null != encrypt ? encrypt : true;
    }

    /**
     * 获取加密策略
     *
     * @return 加密策略
     */
    public Boolean getEncrypt() {
        return encrypt;
    }

    /**
     * 设置是否在UI线程回调
     *
     * @param callbackOnUI 回调是否在UI线程
     */
    public ThorBuilder setCallbackOnUI(boolean callbackOnUI) {
        this.callbackOnUI = callbackOnUI;
        return this;
    }

    /**
     * 获取回调是否在UI线程
     *
     * @return 回调是否在UI线程<br/>
     * true 回调在UI线程<br/>
     * false 回调不在UI线程
     */
    public boolean isCallbackOnUI() {
        return callbackOnUI;
    }

    /**
     * Unlike the other setters, this returns void, so it cannot be placed in a setter chain.
     */
    public void setRetryWhenHttpsFailed(boolean retryWhenHttpsFailed) {
        this.retryWhenHttpsFailed = retryWhenHttpsFailed;
    }

    public boolean isRetryWhenHttpsFailed() {
        return retryWhenHttpsFailed;
    }
}
