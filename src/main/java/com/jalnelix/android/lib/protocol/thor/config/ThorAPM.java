/*
 * Source-retained int constants selecting an APM type: values one to four name the options, and
 * DELAY is -1.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * apm类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ThorAPM {
    /** 北京机房 */
    public static final int BEIJING = 1;
    /** 杭州机房 */
    public static final int HANGZHOU = 2;
    /** 控制台 */
    public static final int CONSOLE = 3;
    /** 统一(Universal) */
    public static final int UNIVERSAL = 4;
    /**
     * Negative, so it cannot collide with any positive option value.
     */
    public static final int DELAY = -1;
}
