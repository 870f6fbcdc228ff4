/*
 * Source-retained environment codes, daily 1, pre 2, online 3, that HttpDNSConfig switches on.
 */
package com.qualator.httpdns.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HttpDNSEnvironment {

    int DAILY = 1;
    int PRE = 2;
    int ONLINE = 3;
}
