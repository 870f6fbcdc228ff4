package com.jalnelix.android.lib.protocol.upload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 对应着三个环境：日常(DAILY), 预发(PRE), 线上(ONLINE)
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UploadEnvironment {

    /**
     * 日常
     */
    int DAILY = 1;
    /**
     * 预发
     */
    int PRE = 2;
    /**
     * 线上
     */
    int ONLINE = 3;

}
