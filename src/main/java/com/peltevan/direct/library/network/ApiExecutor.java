/*
 * Sends API calls through ThorManager and reports their outcome to a caller's Callback2 on the
 * main thread. execute fills an ApiRequest and wraps the caller's callback. executeThor then
 * builds the Thor request with buildThorRequest, takes the response type from the callback's
 * generic argument, and runs it asynchronously. Thor results come back to the wrapper, which posts
 * the outcome to the main thread with onFinished after it. Without a network connection, a failure
 * is built locally and nothing is sent. One eagerly created instance is shared through
 * getInstance.
 */
package com.peltevan.direct.library.network;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.network.ApiCallbacks.Callback2;
import com.peltevan.direct.library.network.ApiCallbacks.CallbackWrapper;
import com.peltevan.direct.library.net.TypeResolver;
import com.peltevan.direct.library.network.logging.LogStore;
import com.peltevan.direct.library.network.request.RequestParams;
import com.peltevan.direct.library.network.response.ApiCallback;
import com.peltevan.direct.library.network.response.ApiRequest;
import com.peltevan.direct.library.network.response.ApiStatus;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class ApiExecutor {

    private static ApiExecutor instance = new ApiExecutor();
    private static final Logger logger = LoggerFactory.getLogger("apiExecute");

    private ApiExecutor() {

    }

    public static ApiExecutor getInstance() {
        return instance;
    }

    /**
     * Passes true for every flag and no extra headers; params becomes the request body, and a null
     * params leaves the body unset.
     */
    public <T> void execute(String api, String version, String name, Object params,
                            Callback2<T> callback) {

        executeInternal(api, version, name, params, null, true, true, callback, true);
    }

    public <T> void execute(String api, String version, String name, Object params,
                            Map<String, String> headers, Callback2<T> callback) {

        executeInternal(api, version, name, params, headers, true, true, callback, true);
    }

    /**
     * Arguments are stored in ApiRequest fields under other names: api goes to url, version to
     * method, name to tag, headers to params, cancelOtherAuthRequest to useCache, callbackOnUI to
     * showLoading and isAsync to async. buildThorRequest reads them back, so the version argument
     * becomes the Thor name and the name argument the Thor version.
     */
    private <T> void executeInternal(String api, String version, String name, Object params,
                                     Map<String, String> headers, boolean cancelOtherAuthRequest, boolean callbackOnUI, final Callback2<T> callback, boolean isAsync) {
        final ApiRequest request = new ApiRequest();

        request.url = api;
        request.method = version;
        request.tag = name;
        request.body = params;
        request.params = headers;
        request.useCache = cancelOtherAuthRequest;
        request.showLoading = callbackOnUI;
        request.async = isAsync;

        NetworkUtil.trace("Adapter-Start", api, version, name);

        // Because the wrapper is a CallbackWrapper, executeThor can reach the caller's callback
        // through its callback field; its overrides replace plain forwarding with main-thread
        // delivery.
        final Callback2<T> wrapper = new CallbackWrapper<T>(callback) {

            @Override
            public void onSuccess(final T data) {

                NetworkUtil.trace("Adapter-onSuccess", api, version, name);

                UiUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        notifySuccess(data, callback);
                        notifyFinished(callback);
                    }
                });
            }

            @Override
            public void onFail(final ApiError error) {
                NetworkUtil.trace("Adapter-onFail", api, version, name);

                UiUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // 错误码 2 不回调失败
                        if (error.getCode() == 2) {
                            notifyFinished(callback);
                            return;
                        }
                        // For code 20, notifyFailure broadcasts instead of calling onFail, yet
                        // onFinished below is still delivered.
                        notifyFailure(error, request, callback, false);
                        notifyFinished(callback);
                    }
                });
            }

            @Override
            public void onFinished() {
                // Delivered on the main thread after onSuccess/onFail.
            }
        };

        if (NetworkUtil.isNetworkAvailable(WDLiveApp.WDLiveAppContext)) {
            executeThor(MTHttpMethod.POST, request, wrapper, true);
        } else {
            // 无网络时直接回调失败
            RequestParams error = new RequestParams();
            // The offline failure uses -1860 for each numeric field and the network-problem prompt
            // for both text fields. It goes through the wrapper, so it still reaches the caller on
            // the main thread, followed by onFinished.
            error.setMode(-1860);
            error.setCode(-1860);
            error.setRetryCount(-1860);
            error.setEnabled(false);
            error.setUrl("网络似乎存在问题，请检查后重试");
            error.setToken("网络似乎存在问题，请检查后重试");
            error.setBody("");
            error.setExtra("");
            wrapper.onFail(error);
        }
    }

    private static void notifyFinished(final Callback2 callback) {
        if (callback == null) {
            return;
        }
        callback.onFinished();
    }

    private static void notifySuccess(final Object result, final Callback2 callback) {
        if (callback == null) {
            return;
        }
        callback.onSuccess(result);
    }

    /**
     * A null error is still passed on as onFail(null). Code 20 sends the local broadcast
     * com.peltevan.direct.action.needRealCertify through LocalBroadcastManager, and the caller's
     * onFail is not called.
     */
    private <T> void notifyFailure(ApiError error, final ApiRequest request, Callback2<T> callback,
                                   boolean stayErrorPage) {
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onFail(null);
            return;
        }
        final int errorCode = error.getCode();
        // 错误码 20 需要实名认证
        if (errorCode == 20) {
            Intent intent = new Intent("com.peltevan.direct.action.needRealCertify");
            LocalBroadcastManager.getInstance(WDLiveApp.WDLiveAppContext).sendBroadcast(intent);
        } else {
            callback.onFail(error);
        }
    }

    private <T> void executeThor(final MTHttpMethod method, final ApiRequest request, final Callback2<T> callback, boolean callbackOnUI) {

        ThorBuilder builder = buildThorRequest(request);
        // the result is parsed into the type the caller's Callback2 names (e.g. JSONObject)
        if (callback instanceof CallbackWrapper && ((CallbackWrapper<T>) callback).callback != null) {
            // Resolves the type argument that the caller's callback class binds for Callback2; a
            // Callback2<List<Foo>> subclass yields a ParameterizedType that is passed on as is.
            // Any other result, such as an unresolved type variable, is ignored, and the builder
            // keeps request.responseType.
            Type type = TypeResolver.INSTANCE.resolveTypeArgument(((CallbackWrapper<T>) callback).callback.getClass(), Callback2.class, 0);
            if (type instanceof Class || type instanceof ParameterizedType) {
                builder.setType(type);
            }
        }

        ThorManager.getInstance().executeAPIAsync(builder, new ApiCallback<T>() {
            @Override
            public void onResult(final ApiStatus status, final T data) {
                NetworkUtil.trace("Thor-onSuccess", request.url, request.method, request.tag);
                // The wrapper only posts to the main thread, so the response is logged right
                // afterwards under an https URL built from the Thor host and the path
                // url/method/tag. For example, url live, method getInfo and tag 1.0 give the path
                // live/getInfo/1.0.
                callback.onSuccess(data);
                String url = new Uri.Builder().scheme("https").authority(ThorManager.getInstance().getThorHost()).path(request.url + "/" + request.method + "/" + request.tag).toString();
                LogStore.getInstance().log(status.getTraceId(), url, data);
            }

            @Override
            public void onError(final com.peltevan.direct.library.network.response.ApiError error) {

                // Failures are delayed by 2000 ms before conversion, so the caller's failure
                // arrives about two seconds after Thor reports it.
                UiUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtil.trace("Thor-onFailure", request.url, request.method, request.tag);

                        RequestParams requestParams = new RequestParams();
                        // Thor's error is repacked into a RequestParams, which the wrapper accepts
                        // as an ApiError. Mode is -1, the code and subCode go to the code and
                        // retry-count setters, the raw data goes to body, and the whole error,
                        // serialized by fastjson, goes to extra.
                        requestParams.setMode(-1);
                        requestParams.setCode(error.getCode());
                        requestParams.setRetryCount(error.getSubCode());
                        boolean cancelTag;
                        String description;
                        String message;
                        // Code 0 sets both texts to the network-problem prompt, with enabled
                        // false. Any other code puts Thor's message in url and prefers a non-empty
                        // description for token, with enabled true; for example, code 500 with an
                        // empty description gets the prompt as its token.
                        if (error.getCode() == 0) {
                            cancelTag = false;
                            description = "网络似乎存在问题，请检查后重试";
                            message = description;

                        } else {
                            cancelTag = true;
                            description = error.getMessage();
                            message = "网络似乎存在问题，请检查后重试";
                            if (!android.text.TextUtils.isEmpty(error.getDescription())) {
                                message = error.getDescription();
                            }
                        }
                        requestParams.setEnabled(cancelTag);
                        requestParams.setUrl(description);
                        requestParams.setToken(message);
                        requestParams.setBody(error.getData());
                        requestParams.setExtra(JSON.toJSONString(error));
                        callback.onFail(requestParams);
                    }
                }, 2000L);
            }

            @Override
            public void onFinished() {
                // Thor's finish reaches the wrapper's empty onFinished; the caller's finish comes
                // from the wrapper's posted Runnables instead.
                callback.onFinished();
            }
        });
    }

    private ThorBuilder buildThorRequest(ApiRequest request) {
        String[] scope = request.url.split("@@");
        String target = null;
        String urlScope = null;
        if (scope.length == 2) {
            urlScope = scope[0];
            target = scope[1];
        } else {
            urlScope = request.url;
        }

        ThorBuilder builder = ThorBuilder.newThorBuilder().setName(request.method)
                .setScope(urlScope).setVersion(request.tag).setHeaders(request.headers)
                .setEncrypt(request.useCache).setAuth(request.showLoading).setType(request.responseType)
                .setCallbackOnUI(request.async);

        if (request.params != null && request.params.size() > 0) {
            for (String key : request.params.keySet()) {
                builder.addHeader(key, request.params.get(key));
            }
        }

        if (request.body != null) {
            builder.setRequest(request.body);
        }

        if (!TextUtils.isEmpty(target)) {
            builder.addPathParam("strictTarget", target);
        }

        return builder;
    }
}
