/*
 * Runs a NetRequest through OkHttp and returns the result as an Apache HttpResponse, so HttpStack
 * callers see one response type. performRequest records the body size and builds the request from
 * the URL, header map and mode. It runs the call synchronously on the shared client in
 * OkHttpHolder, then copies status, headers and a streaming entity into a BasicHttpResponse. No
 * state is kept between calls, so release is empty.
 */
package com.fenvolin.net;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.net.request.NetRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

class OkHttpStack implements HttpStack {
    private Logger logger = NetUtils.getLogger();
    @Override
    public HttpResponse performRequest(NetRequest request) throws Exception {
        HttpEntity body = request.getBody();
        // Same size bookkeeping as HttpClientStack: a request_length header on the NetRequest, and
        // a request_tooLarge event above 500000 bytes.
        if(null != body){
            long contentLength = body.getContentLength();
            //设置请求的长度
            request.setHeader("request_length", contentLength + "");
            //首先判断下是否应该上报报警信息
            if(contentLength > 500000){
                Map<String,String> properties = new HashMap<String,String>();
                properties.put("url", request.getUrl()+"-[size:"+contentLength+"]");
                AppMonitorAgaent.trackEvent("request_tooLarge", properties, true);
            }
        }

        Request.Builder builder = new Request.Builder();

        builder.url(request.getUrl());

        Map<String, String> headers = request.getParams();
        if(null != headers){
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.addHeader(key, headers.get(key));
            }
        }

        // Mode 0 sends a GET with no body. Every other mode sends the body bytes with the
        // request's content type, and a missing body becomes an empty array.
        if(request.getMode() == 0){
            builder.get();
        }else{
            byte[] bytes = null == body ? new byte[0] : readEntityBytes(body);
            // null here can only come from readEntityBytes failing to write the entity out.
            if (null == bytes) {
                throw new IOException("Could not read the request entity.");
            }
            RequestBody reqBody = RequestBody.create(MediaType.parse(request.getContentType()), bytes);
            builder.method(methodName(request.getMode()), reqBody);
        }

        //执行请求
        Response response = createClient().newCall(builder.build()).execute();

        int statusCode = response.code();

        // A -1 code is treated as no status received. It is raised as an IOException before any
        // response object is built.
        if (statusCode == -1) {
            // 无法获取状态码
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        ResponseBody responseBody = response.body();
        // The status line is labelled HTTP/1.1 whatever protocol was used. The code and reason
        // phrase are copied from the response.
        ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        BasicStatusLine statusLine = new BasicStatusLine(protocolVersion, statusCode, response.message());
        BasicHttpResponse apacheResponse = new BasicHttpResponse(statusLine);
        // The entity wraps the live body stream, so the caller reads the body later, and the
        // connection stays in use until that stream is consumed or closed.
        apacheResponse.setEntity(toHttpEntity(responseBody));
        //设置header
        Headers responseHeaders = response.headers();
        if (null != responseHeaders){
            // Headers are copied by index, so repeated names such as several Set-Cookie lines each
            // become their own header.
            for (int i = 0, len = responseHeaders.size(); i < len; i++) {
                apacheResponse.addHeader(new BasicHeader(responseHeaders.name(i), responseHeaders.value(i))) ;
            }
        }

        return apacheResponse;
    }

    /**
     * Buffers the whole entity in memory. It returns null for a null entity, or when writeTo
     * throws, after logging the error.
     */
    private byte[] readEntityBytes(HttpEntity entity) {
        ByteArrayOutputStream out = null;
        try {
            if (entity != null) {
               out = new ByteArrayOutputStream();
                entity.writeTo(out);
                return out.toByteArray();
            }
        } catch (Exception ex) {
            logger.errorThrowable("convert params error", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // At least we tried :(
                }
            }
        }
        return null;
    }

    private static HttpEntity toHttpEntity(ResponseBody responseBody) throws Exception {
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(responseBody.byteStream());
        entity.setContentLength(responseBody.contentLength());
        if (null != responseBody.contentType()) {
            entity.setContentType(responseBody.contentType().toString());
        }
        return entity;
    }

    private static OkHttpClient createClient( ) {
        //暂时采用一次加载的方式
        return OkHttpHolder.client;
	}

    /**
     * The client is built the first time this class is used. JVM class initialization makes that
     * happen once and thread-safely, and every OkHttpStack shares that client.
     */
    public final static class OkHttpHolder {
        // Redirects are left to RequestTask, which forwards Set-Cookie through the RedirectHandler.
        public final static OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
    }

    /**
     * Mode 1 maps to POST. Mode 0 and any other value map to GET.
     */
    private static String methodName(int mode){
        switch (mode) {
            case 0:
                return "GET";
            case 1:
                return "POST";
        }
        return "GET";
    }

    @Override
    public void release() {

    }

}
