/*
 * Records details of the connection each OkHttp call runs on and hands them out as strings.
 * intercept stores the protocol, route address, proxy, TLS version and cipher suite in
 * thread-local slots before passing the request on. The getters read those slots back as one-shot
 * values: each getter clears its slot whether it returns a value, returns null or hits an
 * exception. Only the thread that ran intercept can see the values, so the getters must run on
 * that same thread after the request.
 */
package com.jalnelix.android.lib.protocol.thor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.CipherSuite;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.TlsVersion;

final class ThorProviderInterceptor implements ThorConnectionProvider,Interceptor {
    /**
     * There is one slot per reported value, and ThreadLocal keeps calls on different threads from
     * overwriting each other's details.
     */
    private ThreadLocal<InetSocketAddress> routeThreadLocal = new ThreadLocal<InetSocketAddress>();
    private ThreadLocal<Protocol> protocolThreadLocal = new ThreadLocal<Protocol>();
    private ThreadLocal<Proxy> proxyThreadLocal = new ThreadLocal<Proxy>();
    private ThreadLocal<TlsVersion> tlsVersionThreadLocal = new ThreadLocal<TlsVersion>();
    private ThreadLocal<CipherSuite> cipherSuiteThreadLocal = new ThreadLocal<CipherSuite>();

    @Override
    public String getProtocol() {
        try {
            // The protocol's text form is OkHttp's protocol identifier; for example, HTTP_2 yields
            // "h2".
            Protocol protocol = protocolThreadLocal.get();
            if (protocol == null){
                return null;
            }
            return protocol.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally makes the value one-shot, so a second call without a new
            // intercept returns null.
            protocolThreadLocal.set(null);
        }
        return null;
    }

    @Override
    public String getRoute() {
        try {
            InetSocketAddress address = routeThreadLocal.get();
            if (address == null){
                return null;
            }
            return address.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            routeThreadLocal.set(null);
        }
        return null;
    }

    @Override
    public String getProxy() {
        try {
            Proxy proxy = proxyThreadLocal.get();
            if (proxy == null){
                return null;
            }
            return proxy.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            proxyThreadLocal.set(null);
        }
        return null;
    }

    @Override
    public String getTLSVersion() {
        try {
            TlsVersion version = tlsVersionThreadLocal.get();
            if (version == null){
                return null;
            }
            return version.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tlsVersionThreadLocal.set(null);
        }
        return null;
    }

    @Override
    public String getTLSCipherSuite() {
        try {
            CipherSuite cipherSuite = cipherSuiteThreadLocal.get();
            if (cipherSuite == null){
                return null;
            }
            return cipherSuite.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cipherSuiteThreadLocal.set(null);
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Details are recorded before proceed, so they describe the connection the request is
        // about to use.
        try {
            // chain.connection() is null when this runs as an application interceptor, and in that
            // case nothing is recorded.
            Connection connection = chain.connection();
            if (connection != null) {
                protocolThreadLocal.set(connection.protocol());
                Route route = connection.route();
                if (route != null) {
                    routeThreadLocal.set(route.socketAddress());
                    proxyThreadLocal.set(route.proxy());
                }
                // A plain-HTTP connection has no handshake, so the TLS slots are left untouched.
                Handshake handshake = connection.handshake();
                if (handshake != null) {
                    tlsVersionThreadLocal.set(handshake.tlsVersion());
                    cipherSuiteThreadLocal.set(handshake.cipherSuite());
                }
            }
        } catch (Throwable e) {
            // Any failure while collecting details is printed and swallowed, so the request still
            // proceeds.
            e.printStackTrace();
        }
        return chain.proceed(request);
    }
}
