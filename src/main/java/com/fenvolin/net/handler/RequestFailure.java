/*
 * Describes why a request failed and turns it into a numeric code and message. One constructor
 * records an HTTP status and exception; the other records a proxy error code and message with the
 * status fixed at 200. proxyErrorCode keeps Integer.MAX_VALUE to mark that there is no proxy
 * error. getErrorType classifies from those two fields, and getErrorCode and getErrorMessage
 * branch on it, mapping non-200 failures through toErrorDetail and 200 failures by their
 * exception.
 */
package com.fenvolin.net.handler;

import com.fenvolin.lib.monitor.MonitorConstants;
import com.fenvolin.net.excepiton.NoConnectionError;
import com.fenvolin.net.excepiton.RequestError;
import com.fenvolin.net.excepiton.ServerError;
import com.fenvolin.net.request.NetRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class RequestFailure {
    private int proxyErrorCode = Integer.MAX_VALUE;
        
    private String proxyErrorMessage;
    
    private int httpStatusCode;

    private Throwable exception;
    
    private NetRequest request;
    
    public RequestFailure(NetRequest request,int httpStatusCode, Throwable exception) {
        super();
        this.request = request;
        this.httpStatusCode = httpStatusCode;
        this.exception = exception;
    }
    
    public RequestFailure(NetRequest request,int proxyErrorCode, String proxyErrorMessage) {
        super();
        this.request = request;
        this.proxyErrorCode = proxyErrorCode;
        this.proxyErrorMessage = proxyErrorMessage;
        // Fixing the status at 200 is what lets getErrorType recognise a proxy error.
        this.httpStatusCode = 200;
    }
    
    public int getErrorCode() {
        if(isProxyError()){
          return proxyErrorCode;
        }
        
        // Proxy errors keep their own code and non-200 failures get 10 to 19 from toErrorDetail. A
        // 200 status gives 20 with no exception, 21 for a JSONException and 40 otherwise, so
        // status 200 with a JSONException yields 21.
        if(this.httpStatusCode!=200){
            return toErrorDetail(this.exception).code;
        }else if(this.exception==null){
        	return 20;
        }else if(exception instanceof JSONException) {
            return 21;
        }

        return 40;
    }

    public boolean isProxyError(){
        return getErrorType() == MonitorConstants.ErrorType.ERROR_PROXY ;
    }
    
    private MonitorConstants.ErrorType getErrorType() {
        // A failure from the first constructor with status 200 has no proxy code and so lands in
        // ERROR_APP.
        if (httpStatusCode == 200 && proxyErrorCode != Integer.MAX_VALUE) {
            return MonitorConstants.ErrorType.ERROR_PROXY;
        } else if (httpStatusCode != 200 && proxyErrorCode == Integer.MAX_VALUE) {
            return MonitorConstants.ErrorType.ERROR_HTTP;
        } else {
            return MonitorConstants.ErrorType.ERROR_APP;
        }
    }
    
    public String getErrorMessage() {
        
        if(isProxyError()){
            return proxyErrorMessage;
        }
        
        // Non-200 gives the mapped short text; otherwise this returns the exception's message and
        // full stack trace, or an empty string if there is none.
        if(this.httpStatusCode!=200){
            return toErrorDetail(this.exception).message;
        }else{
            return describeThrowable(this.exception);
        }
        
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("request["+request.getUrl()+"] error，");
        // The proxy fields are printed for every 200 status, so a first-constructor failure with
        // status 200 shows ProxyErrorCode as Integer.MAX_VALUE.
        if(this.httpStatusCode!=200){
            result.append("HttpStatusCode["+this.httpStatusCode+"]-");
        }else{
            result.append("ProxyErrorCode["+this.proxyErrorCode+"]-ProxyErrorMessage["+this.proxyErrorMessage+"]-");
        }
        
        result.append("\r\n"+describeThrowable(this.exception));
        
        return result.toString();
    }
    
    private  String describeThrowable(Throwable t) {
        
        // Returns an empty string for null so callers can append the result directly.
        if(t == null) return "";
        
        StringBuffer result = new StringBuffer();
        result.append("message:"+t.getMessage());
        
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = null;
        try{
            printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            printWriter.flush();
        }finally{
            printWriter.close();
            printWriter = null;
        }
        StringBuffer stack = new StringBuffer(writer.toString());
        
        result.append("\r\n");
        result.append("exception:" + stack.toString());
        
        return result.toString();
    }
    
    /**
     * Unlike getErrorMessage, this keeps only the exception message and no stack trace.
     */
    String getDetails() {
        StringBuffer result = new StringBuffer();
        if(this.httpStatusCode!=200){
            result.append("HttpStatusCode[" + this.httpStatusCode + "]" + "-Exception[" + ((this.exception != null) ? this.exception.getMessage() : "") + "]");
        } else {
            result.append("ProxyErrorCode[" + this.proxyErrorCode + "]-ProxyErrorMessage[" + this.proxyErrorMessage + "]" + "-Exception[" + ((this.exception != null) ? this.exception.getMessage() : "") + "]");
        }
        return result.toString();
    }
    
    private ErrorDetail toErrorDetail(Throwable error){
        if(error == null) return new ErrorDetail(10,"unknown http exception");
        
        // NoConnectionError and ServerError are matched before a RequestError is unwrapped to its
        // cause, so they keep codes 11 and 12.
        if (error instanceof NoConnectionError){
            return new ErrorDetail(11,"Unable to establish a network connection");
        }
        
        if(error instanceof ServerError){
            return new ErrorDetail(12,"Return 500 status code,internal server error");
        }
        
        if(error instanceof RequestError){
            // A RequestError wrapping a SocketTimeoutException therefore maps to 13. One with no
            // cause leaves error null, no branch below matches, and it ends as code 10 with the
            // base text and a line break.
            error = error.getCause();
        }
        
        if( error instanceof HttpResponseException){
            int statusCode = ((HttpResponseException) error).getStatusCode();
            String reason = error.getMessage();
            return new ErrorDetail(19,"statusCode:"+statusCode+",reason:"+reason);
        }else if(error instanceof  UnknownHostException){
            return new ErrorDetail(18,"unknown host exception");
        }else if(error instanceof  HttpHostConnectException){
            return new ErrorDetail(17,"http host connection exception");
        }else if(error instanceof  MalformedURLException){
            return new ErrorDetail(15,"bad url");
        }else if(error instanceof SocketTimeoutException) {
            return new ErrorDetail(13,"socket timeout exception");
        }else if(error instanceof ConnectTimeoutException) {
            return new ErrorDetail(14,"connection timeout exception");
        }else if(error instanceof  IOException) {
            return new ErrorDetail(16,"IO exception when http request，\r\n"+describeThrowable(error));
        }else {
            return new ErrorDetail(10,"unknown http exception，\r\n"+describeThrowable(error));
        }
    }


    private static final class ErrorDetail{
        public int code;
        
        public String message;
        
        public ErrorDetail(int code, String message) {
            super();
            this.code = code;
            this.message = message;
        }
    }
}
