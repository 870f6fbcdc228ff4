/*
 * Holds the environment selector, a type value and an optional custom address; toString prints env
 * and type but not address.
 */
package com.fenvolin.lib.link.api;

/**
 * SDK 环境基本配置
 */
public class EnvConfig {
    /**
     * 环境。0 线上，1 预发，其他为日常
     */
    public int env = 0;

    /**
     * 类型，初始化时保存供长链接进程读取
     */
    public int type = 0;

    /**
     * 日常环境地址。为空时使用默认日常地址
     */
    public String address;

    @Override
    public String toString() {
        return "env: " + env + ", type: " + type;
    }
}
