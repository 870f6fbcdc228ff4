/*
 * Bridges Android's built-in WebView types and the Tencent X5 SDK's interface types, so that
 * callbacks from one engine can be handed to code written for the other. The two response
 * converters build a new object from the source's fields. Every other method returns an anonymous
 * implementation that keeps a reference to the system object and forwards each call to it, so
 * reads, and actions such as proceeding past an SSL error or confirming a prompt, take effect on
 * the original object. The methods are static and independent, with no shared state and no
 * required call order.
 */
package com.qualator.lib.webview.system;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceResponse;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.Map;

public class SystemWebAdapter {

    /**
     * Builds a system response from an X5 one; a null input yields null. From API 21 the
     * six-argument constructor carries the status code, reason phrase and headers along with the
     * MIME type, encoding and body stream. On older releases only the MIME type, encoding and body
     * are copied, so status and headers are dropped.
     */
    public static WebResourceResponse toSystemResponse(com.tencent.smtt.export.external.interfaces.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new WebResourceResponse(
                response.getMimeType(),
                response.getEncoding(),
                response.getStatusCode(),
                response.getReasonPhrase(),
                response.getResponseHeaders(),
                response.getData()
            );
        }
        return new WebResourceResponse(
            response.getMimeType(),
            response.getEncoding(),
            response.getData()
        );
    }

    /**
     * Same conversion in the other direction, with the same null handling and the same API 21
     * split: below it the X5 response gets only the MIME type, encoding and data.
     */
    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse toX5Response(WebResourceResponse response) {
        if (response == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(
                response.getMimeType(),
                response.getEncoding(),
                response.getStatusCode(),
                response.getReasonPhrase(),
                response.getResponseHeaders(), response.getData());
        }
        return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(
            response.getMimeType(),
            response.getEncoding(),
            response.getData()
        );
    }

    /**
     * Nothing is copied: each getter asks the wrapped system request at call time. A null request
     * is not rejected here and only fails once a getter is called.
     */
    public static WebResourceRequest toX5Request(final android.webkit.WebResourceRequest request) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
    }

    /**
     * Exposes a system load error through the X5 interface, passing the error code and description
     * through unchanged.
     */
    public static WebResourceError toX5Error(final android.webkit.WebResourceError error) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return error.getErrorCode();
            }

            @Override
            public CharSequence getDescription() {
                return error.getDescription();
            }
        };
    }

    /**
     * The returned handler acts directly on the system handler's pending SSL decision, so calling
     * proceed or cancel here settles the real connection.
     */
    public static SslErrorHandler toX5SslErrorHandler(final android.webkit.SslErrorHandler handler){
        return new SslErrorHandler() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        };
    }

    /**
     * Every query goes to the system error, including addError, which therefore records the extra
     * code on the wrapped system object itself.
     */
    public static SslError toX5SslError(final android.net.http.SslError error){
        return new SslError() {
            @Override
            public SslCertificate getCertificate() {
                return error.getCertificate();
            }

            @Override
            public boolean addError(int errorCode) {
                return error.addError(errorCode);
            }

            @Override
            public boolean hasError(int errorCode) {
                return error.hasError(errorCode);
            }

            @Override
            public int getPrimaryError() {
                return error.getPrimaryError();
            }

            @Override
            public String getUrl() {
                return error.getUrl();
            }
        };
    }

    /**
     * Both confirm overloads and cancel resolve the pending JavaScript prompt on the system
     * result; confirm(value) hands the entered text through unchanged.
     */
    public static JsPromptResult toX5JsPromptResult(final android.webkit.JsPromptResult result) {
        return new JsPromptResult() {
            @Override
            public void confirm(String value) {
                result.confirm(value);
            }

            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }
        };
    }

    public static ConsoleMessage toX5ConsoleMessage(final android.webkit.ConsoleMessage message) {
        return new ConsoleMessage() {
            @Override
            public MessageLevel messageLevel() {
                // Each system level maps to the X5 constant of the same name through identity
                // comparisons checked in turn. messageLevel() is read again for each comparison,
                // so a WARNING message passes four checks before it matches.
                if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.DEBUG) {
                    return MessageLevel.DEBUG;
                } else if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.ERROR) {
                    return MessageLevel.ERROR;
                } else if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.LOG) {
                    return MessageLevel.LOG;
                } else if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.TIP) {
                    return MessageLevel.TIP;
                } else if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.WARNING) {
                    return MessageLevel.WARNING;
                }
                // Any level not matched above, including a null level, is reported as DEBUG
                // instead of null.
                return MessageLevel.DEBUG;
            }

            @Override
            public String message() {
                return message.message();
            }

            @Override
            public String sourceId() {
                return message.sourceId();
            }

            @Override
            public int lineNumber() {
                return message.lineNumber();
            }
        };
    }

    /**
     * Passes the geolocation decision through unchanged: the origin, whether access is allowed,
     * and whether the choice is retained.
     */
    public static GeolocationPermissionsCallback toX5GeolocationCallback(final GeolocationPermissions.Callback callback) {
        return new GeolocationPermissionsCallback() {
            @Override public void invoke(String origin, boolean allow, boolean retain) {
                callback.invoke(origin, allow, retain);
            }
        };
    }

    /**
     * The value of type T goes straight to the system callback, with no conversion between
     * engines.
     */
    public static <T> ValueCallback<T> toX5ValueCallback(final android.webkit.ValueCallback<T> callback) {
        return new ValueCallback<T>() {
            @Override public void onReceiveValue(T value) {
                callback.onReceiveValue(value);
            }
        };
    }

    /**
     * Mode, accept types, capture flag, title and filename hint are read from the system
     * parameters on each call, and createIntent returns the intent built by the system object.
     */
    public static WebChromeClient.FileChooserParams toX5FileChooserParams(final android.webkit.WebChromeClient.FileChooserParams params) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() {
                return params.getMode();
            }

            @Override public String[] getAcceptTypes() {
                return params.getAcceptTypes();
            }

            @Override public boolean isCaptureEnabled() {
                return params.isCaptureEnabled();
            }

            @Override public CharSequence getTitle() {
                return params.getTitle();
            }

            @Override public String getFilenameHint() {
                return params.getFilenameHint();
            }

            @Override public Intent createIntent() {
                return params.createIntent();
            }
        };
    }

    /**
     * Lets X5 code dismiss a custom view by calling onCustomViewHidden on the system callback.
     */
    public static IX5WebChromeClient.CustomViewCallback toX5CustomViewCallback(final android.webkit.WebChromeClient.CustomViewCallback callback) {
        return new IX5WebChromeClient.CustomViewCallback() {
            @Override public void onCustomViewHidden() {
                callback.onCustomViewHidden();
            }
        };
    }

}
