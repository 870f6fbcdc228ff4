package com.jalnelix.android.lib.wdaccount.core.utils;

/**
 * Server environment the account library talks to.
 */
public enum ACEnv {
    // 开发环境
    DAILY,
    // 预发环境
    PRE,
    // 线上
    ONLINE
}
