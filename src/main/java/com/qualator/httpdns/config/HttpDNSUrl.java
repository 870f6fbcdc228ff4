/*
 * Plain-HTTP multi_resolve endpoint per environment; HttpDNSConfig.getUrl returns one unless the
 * httpdns.url system property overrides it.
 */
package com.qualator.httpdns.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HttpDNSUrl {
    String DAILY = "http://10.39.160.1/dns/multi_resolve";
    String PRE = "http://10.39.160.2/dns/multi_resolve";
    String ONLINE = "http://203.0.113.1/dns/multi_resolve";
}
