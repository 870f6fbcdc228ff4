/*
 * Holds the integer result codes and the Intent extra keys used to report outcomes to callbacks;
 * codes run 0 to 7 for service results and 1002, 1003 for binding problems.
 */
package com.quaberel.sdk.core;

public class ErrorCode {

    /**
     * 聚合通道服务提供商推送SDK返回结果码-SUCCESS
     */
    public static final int Success = 0;

    /**
     * 未发现聚合通道服务提供商服务端
     */
    public static final int SERVICE_NOT_FOUND = 1;

    /**
     * 开发者未配置参数
     */
    public static final int PARAMS_MISS = 4;

    /**
     * 未设置或未获取Token
     */
    public static final int TOKEN_MISS = 2;

    /**
     * 聚合通道服务提供商服务端存储的Token与本地保存不一致
     */
    public static final int TOKEN_NOT_MATCH = 3;

    public static final int PARAMS_ERROR = 6;
    /**
     * 聚合通道Service服务连接频繁
     */
    public static final int REGISTER_FREQUENTLY = 1002;
    /**
     * Service绑定异常
     */
    public static final int REGISTER_EXCEPTION = 1003;
    public static final int SERVICE_LIMIT = 5;
    public static final int SERVICE_OFFLINE = 7;
    /**
     * These key names match the literals PushManager.deliverResult writes, so receivers can read
     * the extras with them.
     */
    public static final String RESULT_CODE = "resultCode";
    public static final String REASON = "reason";
}
