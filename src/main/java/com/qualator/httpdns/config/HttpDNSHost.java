/*
 * Resolver host names per environment, kept as source-retained annotation constants;
 * HttpDNSConfig.getHost chooses one by environment code.
 */
package com.qualator.httpdns.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HttpDNSHost {

    String DAILY = "compass.api.daily.shop.example";
    String PRE = "compass.api.pre.shop.example";
    String ONLINE = "compass.api.shop.example";

}
