/*
 * Declares each configurable setting with its lookup key, its value type and its default.
 * ThorClient uses the key strings of HTTPDNS, HTTP2 and THOR_CLIENT as requestConfigMap keys.
 * ThorConfigItem writes values into ThorManager per constant. The constructor validates that each
 * default matches its declared type. Because that check runs while the enum class initializes, a
 * mismatch fails on first use of the enum, surfacing as an ExceptionInInitializerError.
 */
package com.jalnelix.android.lib.protocol.thor;

/**
 * Thor配置项定义
 */
public enum ThorConfig{
    HTTP2("HTTP2", Boolean.class, true),                                                    // 是否启用Http2.0，默认启用
    HTTPDNS("HTTPDNS", Boolean.class, true),                                                // 是否启用HttpDns，默认启用
    THOR_VERSION("THOR_VERSION", String.class, "2.0"),                                      // 私有Api使用的版本号，默认为2.0
    /**
     * ThorClient's Cronet path always throws, so a "cronet" setting ends up on OkHttp.
     */
    THOR_CLIENT("THOR_CLIENT", String.class, "cronet"),                                              // 底层Http使用的网络框架，可配置成okhttp、cronet、httpurlconnection，默认为cronet
    WARNING_APPS("WARNING_APPS", String.class, ""),                                         // 可能与THOR关系不兼容的APP列表
    ROM_PATTERN("ROM_PATTERN", String.class, ""),                                           // 可能与THOR关系不兼容的Rom正则
    TIMESTAMP_OFFSET("TIMESTAMP_OFFSET", Long.class, 0L);                                   // 时间戳偏移

    private String key;
    private Class<?> valueType;
    private Object defaultValue;

    /**
     * @param key 配置关键字
     * @param valueType 配置值类型
     * @param defaultValue value类型默认值
     */
    private ThorConfig(String key, Class<?> valueType, Object defaultValue) {
        if (key == null) {
            throw new IllegalArgumentException("key == null");
        }
        if (valueType == null) {
            throw new IllegalArgumentException("valueType == null");
        }
        if (defaultValue == null) {
            throw new IllegalArgumentException("defaultValue == null");
        }
        // defaultValue arrives boxed, so its getClass() is a wrapper class and only the wrapper
        // comparisons can match. For example, HTTP2 passes true, which is autoboxed to Boolean and
        // matches Boolean.class. Only boolean, float, int, long and String are accepted, and any
        // other valueType, such as Double, throws.
        if ((valueType == boolean.class || valueType == Boolean.class) && (defaultValue.getClass() == boolean.class || defaultValue.getClass() == Boolean.class)) { // boolean or Boolean
            // match
        } else if ((valueType == float.class || valueType == Float.class) && (defaultValue.getClass() == float.class || defaultValue.getClass() == Float.class)) { // float or Float
            // match
        } else if ((valueType == int.class || valueType == Integer.class) && (defaultValue.getClass() == int.class || defaultValue.getClass() == Integer.class)) { // int or Integer
            // match
        } else if ((valueType == long.class || valueType == Long.class) && (defaultValue.getClass() == long.class || defaultValue.getClass() == Long.class)) { // long or Long
            // match
        } else if ((valueType == String.class || valueType == String.class) && (defaultValue.getClass() == String.class || defaultValue.getClass() == String.class)) { // String or String
            // match
        } else {
            throw new IllegalArgumentException("defaultValue type != valueType");
        }
        this.key = key;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
