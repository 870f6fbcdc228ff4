/*
 * Supplies the HttpURLConnection-based client with connections opened by a Cronet engine, and
 * converts Cronet NetworkException failures into java.net and library exception types that callers
 * can catch. Each constructor settles which engine the instance holds. The client built by the
 * inherited getHttpClient then calls httpUrlConnectionFactory, whose anonymous implementation
 * opens every connection through that engine. Failures caught during a request reach
 * rewriteException, which classifies them first by the public error code and, for ERROR_OTHER, by
 * the engine's internal code, grouped into bands one hundred wide.
 */
package com.jalnelix.android.lib.client.cronet;

import android.content.Context;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.client.core.exception.EmptyResponseException;
import com.jalnelix.android.lib.client.core.exception.InternetDisconnectedException;
import com.jalnelix.android.lib.client.core.exception.NetworkChangedException;
import com.jalnelix.android.lib.client.core.exception.ProxyException;
import com.jalnelix.android.lib.client.core.exception.SpdyProtocolException;
import com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.chromium.net.CronetEngine;
import org.chromium.net.NetworkException;

public class CronetClientFactory extends HttpUrlConnectionClientFactory {

    /**
     * Band bounds for internal error codes. Each band runs from one bound, inclusive, down to the
     * next lower bound, exclusive, so -100 belongs to the -100 band and -99 to the band just below
     * zero.
     */
    private static final int CODE_0 = 0;

    private static final int CODE_100 = -100;

    private static final int CODE_200 = -200;

    private static final int CODE_300 = -300;

    private static final int CODE_400 = -400;

    private static final int CODE_500 = -500;

    private static final int CODE_600 = -600;

    private static final int CODE_700 = -700;

    private static final int CODE_800 = -800;

    private static final int CODE_900 = -900;

    /**
     * Exact internal codes with their own exceptions. They are tested before the bands, so -130 is
     * reported as ProxyException even though it lies in the -100 band, and -324 and -337 are taken
     * out of the -300 band.
     */
    private static final int CODE_130 = -130;
    private static final int CODE_324 = -324;
    private static final int CODE_337 = -337;

    /**
     * Engine shared by every instance built without properties. It is volatile so the
     * double-checked lazy creation in initCronetEngine hands a fully built engine to other
     * threads.
     */
    private static volatile CronetEngine sCronetEngine;

    /**
     * Engine this instance opens connections with, set once by the constructor.
     */
    private CronetEngine cronetEngine;

    public CronetClientFactory() {
        initCronetEngine(ApplicationCompat.getApplication(), null);
    }

    public CronetClientFactory(Map<String, Object> properties) {
        initCronetEngine(ApplicationCompat.getApplication(), properties);
    }

    public CronetClientFactory(Context context) {
        initCronetEngine(context, null);
    }

    public CronetClientFactory(CronetEngine cronetEngine) {
        initCronetEngine(cronetEngine);
    }

    private void initCronetEngine(Context context, Map<String, Object> properties) {
        // Null and empty maps take the same shared-engine path. Only the first call builds the
        // engine, so the context passed then is the one the shared engine keeps, and contexts
        // passed later are not used here.
        if (properties == null || properties.size() == 0) { //使用默认配置
            if (sCronetEngine == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an engine.
                synchronized (CronetClientFactory.class) {
                    if (sCronetEngine == null) {
                        sCronetEngine = new CronetEngine.Builder(context)
                                .b(true)
                                .build();
                    }
                }
            }
            this.cronetEngine = sCronetEngine;
        } else {
            // properties 暂未解析，仍使用默认的 Builder 配置
            this.cronetEngine = new CronetEngine.Builder(context)
                    .b(true)
                    .build();
        }
    }

    /**
     * The caller's engine is used as given, and the shared engine is neither created nor
     * consulted.
     */
    private void initCronetEngine(CronetEngine cronetEngine) {
        this.cronetEngine = cronetEngine;
    }

    @Override
    protected HttpURLConnectionFactory httpUrlConnectionFactory() {
        return new HttpURLConnectionFactory() {
            @Override
            public HttpURLConnection createHttpURLConnection(URL url) throws IOException {
                // The cast requires the engine to return an HttpURLConnection for the URL's
                // scheme; any other connection type causes a ClassCastException here.
                return (HttpURLConnection) cronetEngine.openConnection(url);
            }

            @Override
            public void rewriteException(Exception e) throws Exception {
                // Only NetworkException is translated; any other exception is rethrown unchanged
                // by the final else.
                if (e instanceof NetworkException) {
                    NetworkException ne = (NetworkException) e;
                    int errorCode = ne.getErrorCode();
                    // Each mapped code becomes a new exception that carries only the Cronet
                    // message, so the original exception is not attached as its cause.
                    if (errorCode == NetworkException.ERROR_HOSTNAME_NOT_RESOLVED) { // UnKnownHostException 1
                        throw new UnknownHostException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_INTERNET_DISCONNECTED) { // InternetDisconnectedException 2
                        throw new InternetDisconnectedException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_NETWORK_CHANGED) { // NetworkChangedException 3
                        throw new NetworkChangedException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_TIMED_OUT) { // SocketTimeoutException 4
                        throw new SocketTimeoutException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_CONNECTION_CLOSED) { // ConnectException 5
                        throw new ConnectException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_CONNECTION_TIMED_OUT) { // SocketTimeoutException 6
                        throw new SocketTimeoutException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_CONNECTION_REFUSED) { // ConnectException 7
                        throw new ConnectException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_CONNECTION_RESET) { // ConnectException 8
                        throw new ConnectException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_ADDRESS_UNREACHABLE) { // NoRouteToHostException 9
                        throw new NoRouteToHostException(ne.getMessage());
                    } else if (errorCode == NetworkException.ERROR_OTHER) { // 11
                        // Example: internal code -105 is not one of the three exact codes and is
                        // at most -100 and above -200, so it becomes ConnectException. The code
                        // -210 becomes SSLException, and -50 lies between zero and -100, so the
                        // original NetworkException is rethrown.
                        int internalErrorCode = ne.getCronetInternalErrorCode();
                        if (internalErrorCode == CODE_130) { // ProxyException
                            throw new ProxyException(ne.getMessage());
                        } else if (internalErrorCode == CODE_324) { // EmptyResponseException
                            throw new EmptyResponseException(ne.getMessage());
                        } else if (internalErrorCode == CODE_337) { // SpdyProtocolException
                            throw new SpdyProtocolException(ne.getMessage());
                        } else if (internalErrorCode < CODE_0 && internalErrorCode > CODE_100) {
                            throw e;
                        } else if (internalErrorCode <= CODE_100 && internalErrorCode > CODE_200) { // ConnectException
                            throw new ConnectException(ne.getMessage());
                        } else if (internalErrorCode <= CODE_200 && internalErrorCode > CODE_300) { // SSLException
                            throw new SSLException(ne.getMessage());
                        } else if (internalErrorCode <= CODE_300 && internalErrorCode > CODE_400) { // IOException
                            throw new IOException(ne.getMessage());
                        } else if (internalErrorCode <= CODE_400 && internalErrorCode > CODE_500) { // IOException
                            throw new IOException(ne.getMessage());
                        } else if (internalErrorCode <= CODE_500 && internalErrorCode > CODE_600) {
                            // The -500 band is rethrown unchanged, like the band just below zero.
                            throw e;
                        } else if (internalErrorCode <= CODE_600 && internalErrorCode > CODE_700) { // IOException
                            throw new IOException(ne.getMessage());
                        } else if (internalErrorCode <= CODE_700 && internalErrorCode > CODE_800) { // SSLException
                            throw new SSLException(ne.getMessage());
                        } else if (internalErrorCode <= CODE_800 && internalErrorCode > CODE_900) { // UnknownHostException
                            throw new UnknownHostException(ne.getMessage());
                        } else {
                            throw e;
                        }
                    }
                    // other error codes are not rethrown
                } else {
                    throw e;
                }
            }

            @Override
            public String identity() {
                // Returned as the client's name and written to the x-client-identity response
                // header. It differs from "httpurlconnection", so the client does not apply its
                // HEAD Accept-Encoding override to Cronet connections.
                return "cronet";
            }
        };
    }
}
