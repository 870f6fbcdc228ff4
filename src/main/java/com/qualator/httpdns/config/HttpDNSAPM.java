/*
 * Source-retained annotation, dropped after compiling, whose int constants give DELAY -1 and the
 * two clusters, console and universal interface 1 to 4.
 */
package com.qualator.httpdns.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HttpDNSAPM {
    int DELAY = -1;
    /**
     * 北京集群
     */
    int BEIJING = 1;
    /**
     * 杭州集群
     */
    int HANGZHOU = 2;

    /**
     * 控制台
     */
    int CONSOLE = 3;

    /**
     * 通用接口
     */
    int UNIVERSAL = 4;
}
