/*
 * Records an OkHttp call as a list of text lines, each prefixed with the milliseconds elapsed
 * since the call started. OkHttp invokes the overridden event methods in call order. Each one
 * formats the event's details through the print helpers, all of which end in printEvent. The bare
 * callStart event clears the list and resets the time origin, so the list holds one call's events.
 * Callers then append the outcome with callThorSuccess, callThorFailure, callSuccess or
 * callFailure, and read the list with getDiagnosticsListResult.
 */
package com.jalnelix.android.lib.protocol.thor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

class ThorDiagnosticsEventListener extends EventListener {

    /**
     * Shared by every event method and handed out as is, so lines added later still appear in a
     * list a caller already holds.
     */
    List<String> logs = new ArrayList<>();
    /**
     * System.nanoTime at the last bare callStart; 0 before any callStart, in which case elapsed
     * times print as the raw nanoTime value.
     */
    long callStartNanos;

    private void printEvent(String log) {
        long now = System.nanoTime();
        // Exact match on the bare "[callStart]" line, which only callStart writes; detail lines
        // such as "[callStart] system time: ..." do not reset anything.
        if (log.equals("[callStart]")) {
            logs.clear();
            callStartNanos = now;
        }
        long all = now - callStartNanos;
        // Example: 2,345,678 ns since start prints "2.346 ms [dnsStart] ...". String.format uses
        // the default locale here, so the decimal separator may differ. Every line ends in a
        // newline, so getDiagnosticsStringResult joins them with no separator.
        logs.add(String.format("%.3f ms %s\n", (all / 1e6d), log));
    }

    private void printCall(String prefix, Call call) {
        Request request = call.request();
        printEvent(String.format("%s request tag: %s", prefix, request.tag()));
        printEvent(String.format("%s request https: %s", prefix, request.isHttps()));
        printEvent(String.format("%s request canceled: %s", prefix, call.isCanceled()));
        printEvent(String.format("%s request executed: %s", prefix, call.isExecuted()));
        printEvent(String.format("%s request url: %s", prefix, request.url()));
        printEvent(String.format("%s request method: %s", prefix, request.method()));
        printEvent(String.format("%s request headers: \n%s", prefix, request.headers()));
    }

    private void printSystemDns(String prefix, String domainName) {
        try {
            // A second lookup through the platform resolver, logged beside the addresses the
            // client actually used so the two can be compared. It blocks the thread delivering
            // dnsEnd while it runs.
            InetAddress[] inetAddressList = InetAddress.getAllByName(domainName);

            printEvent(String.format("%s system inetAddressList: %s", prefix, Arrays.asList(inetAddressList)));
        } catch (Exception e) {
            printEvent(String.format("%s system inetAddressList exception: %s", prefix, e));
        }
    }

    private void printHandshake(String prefix, Handshake handshake) {
        printEvent(String.format("%s handshake tlsVersion: %s", prefix, handshake.tlsVersion()));
        printEvent(String.format("%s handshake cipherSuite: %s", prefix, handshake.cipherSuite()));
        printEvent(String.format("%s handshake localPrincipal: %s", prefix, handshake.localPrincipal()));
        printEvent(String.format("%s handshake localCertificates: %s", prefix, handshake.localCertificates()));
        printEvent(String.format("%s handshake peerPrincipal: %s", prefix, handshake.peerPrincipal()));
        printEvent(String.format("%s handshake peerCertificates: %s", prefix, handshake.peerCertificates()));
    }

    private void printConnection(String prefix, Connection connection) {
        printEvent(String.format("%s connection protocol: %s", prefix, connection.protocol()));
        printEvent(String.format("%s connection route: %s", prefix, connection.route()));
        printEvent(String.format("%s connection socket: %s", prefix, connection.socket()));
    }

    private void printRequest(String prefix, Request request) {
        // request.body() is null for bodyless requests such as GET; the resulting
        // NullPointerException is swallowed and no line is written.
        try {
            printEvent(String.format("%s request contentLength: %s", prefix, request.body().contentLength()));
        } catch (Exception e) {

        }
        try {
            printEvent(String.format("%s request contentType: %s", prefix, request.body().contentType()));
        } catch (Exception e) {

        }
    }

    private void printResponse(String prefix, Response response) {
        printEvent(String.format("%s response code: %s", prefix, response.code()));
        printEvent(String.format("%s response message: %s", prefix, response.message()));
        printEvent(String.format("%s response isRedirect: %s", prefix, response.isRedirect()));
        printEvent(String.format("%s response isSuccessful: %s", prefix, response.isSuccessful()));
        printEvent(String.format("%s response sentRequestAtMillis: %s", prefix, response.sentRequestAtMillis()));
        printEvent(String.format("%s response receivedResponseAtMillis: %s", prefix, response.receivedResponseAtMillis()));
        // The difference of the two timestamps above; for example, sent at 1000 and received at
        // 1250 prints 250.
        printEvent(String.format("%s response time: %s", prefix, response.receivedResponseAtMillis() - response.sentRequestAtMillis()));
        try {
            // Guarded like the request body, so a null body or an unreadable length or type just
            // skips the line.
            printEvent(String.format("%s response contentLength: %s", prefix, response.body().contentLength()));
        } catch (Exception e) {

        }
        try {
            printEvent(String.format("%s response contentType: %s", prefix, response.body().contentType()));
        } catch (Exception e) {

        }
        printEvent(String.format("%s response headers: \n%s", prefix, response.headers()));
        printEvent(String.format("%s response cacheControl: %s", prefix, response.cacheControl()));
    }

    @Override
    public void callStart(Call call) {
        // Must come first: it clears any earlier log and sets the time origin that all following
        // lines measure against.
        printEvent("[callStart]");
        printEvent(String.format("[callStart] system time: %s", System.currentTimeMillis()));
        printCall("[callStart]", call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        printEvent(String.format("[dnsStart] domainName: %s", domainName));
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        printEvent(String.format("[dnsEnd] inetAddressList: %s", inetAddressList));
        // Logged after the client's own result, so the system resolver's answer appears right
        // below it.
        printSystemDns("[dnsEnd]", domainName);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        printEvent(String.format("[connectStart] inetSocketAddress: %s", inetSocketAddress));
        printEvent(String.format("[connectStart] proxy: %s", proxy));
    }

    @Override
    public void secureConnectStart(Call call) {
        printEvent("[secureConnectStart]");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        printEvent("[secureConnectEnd]");
        printHandshake("[secureConnectEnd]", handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        printEvent(String.format("[connectEnd] inetSocketAddress: %s", inetSocketAddress));
        printEvent(String.format("[connectEnd] proxy: %s", proxy));
        printEvent(String.format("[connectEnd] protocol: %s", protocol));
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        printEvent(String.format("[connectFailed] inetSocketAddress: %s", inetSocketAddress));
        printEvent(String.format("[connectFailed] proxy: %s", proxy));
        printEvent(String.format("[connectFailed] protocol: %s", protocol));
        printEvent(String.format("[connectFailed] exception: %s", ioe));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        printConnection("[connectionAcquired]", connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        printConnection("[connectionReleased]", connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        printEvent("[requestHeadersStart]");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        printRequest("[requestHeadersEnd]", request);
    }

    @Override
    public void requestBodyStart(Call call) {
        printEvent("[requestBodyStart]");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        printEvent(String.format("[requestBodyEnd] byteCount: %s", byteCount));
    }

    @Override
    public void responseHeadersStart(Call call) {
        printEvent("[responseHeadersStart]");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        printResponse("[responseHeadersEnd]", response);
    }

    @Override
    public void responseBodyStart(Call call) {
        printEvent("[responseBodyStart]");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        printEvent(String.format("[responseBodyEnd] byteCount: %s", byteCount));
    }

    @Override
    public void callEnd(Call call) {
        printCall("[callEnd]", call);
        printEvent(String.format("[callEnd] system time: %s", System.currentTimeMillis()));
        // Written last, so the bare "[callEnd]" line marks the end of the OkHttp events; any
        // outcome line appended afterwards follows it.
        printEvent("[callEnd]");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // No bare tag line is written here, so the OkHttp part of a failed call's log ends with
        // the exception line.
        printCall("[callFailed]", call);
        printEvent(String.format("[callFailed] exception: %s", ioe));
    }

    public <T> void callThorSuccess(ThorResult<T> result) {
        // Called after the request returns, so this line normally follows the OkHttp events, with
        // its time measured from the same callStart.
        printEvent(String.format("[callThorSuccess] thorResult: %s", result));
    }

    public void callThorFailure(ThorException exception) {
        printEvent(String.format("[callThorFailure] thorException: %s", exception));
    }

    public <T> void callSuccess(com.jalnelix.android.lib.client.core.Response response) {
        printEvent(String.format("[callSuccess] response: %s", response));
    }

    public void callFailure(Throwable throwable) {
        printEvent(String.format("[callFailure] exception: %s", throwable));
    }

    public List<String> getDiagnosticsListResult() {
        return logs;
    }

    public String getDiagnosticsStringResult() {
        StringBuilder builder = new StringBuilder();
        for (String log : logs) {
            builder.append(log);
        }
        return builder.toString();
    }
}
