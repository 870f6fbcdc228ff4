/*
 * Source-retained string constants naming the HTTP client implementation (HttpURLConnection,
 * OkHttp or Cronet), each as a lowercase key.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * client类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ThorClient {
    public static final String HTTPURLCONNECTION = "httpurlconnection";
    public static final String OKHTTP = "okhttp";
    public static final String CRONET = "cronet";
}
