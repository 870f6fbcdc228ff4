package com.jalnelix.android.lib.protocol.thor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口方法注解类，可以通过注解的方式设定一组固定的接口请求参数，帮助简化调用接口的代码
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ThorApi {
    /**
     * 接口请求中的加密策略配置
     */
    enum Encrypt {
        /**
         * 使用全局配置的加密策略
         */
        GLOBAL,
        /**
         * 强制进行加密
         */
        WITH_ENCRYPT,
        /**
         * 强制不进行加密
         */
        WITHOUT_ENCRYPT,
    }

    /**
     * 请求网络的自定义host名
     */
    String host() default "";

    /**
     * 接口空间名
     */
    String scope();

    /**
     * 接口方法名
     */
    String name();

    /**
     * 接口版本号名
     */
    String version();

    /**
     * 接口请求路径中的参数
     **/
    String params() default "";

    /**
     * 接口请求中的http header
     */
    String headers() default "";

    /**
     * 接口返回的数据结构类型
     */
    Class<?> type() default Object.class;

    /**
     * 接口是否有登录授权校验
     */
    boolean auth() default true;

    /**
     * 接口请求的超时时间
     */
    int timeout() default 10000;

    /**
     * 接口请求中的加密策略配置
     */
    Encrypt encrypt() default Encrypt.GLOBAL;

    /**
     * 接口请求标记
     */
    String tag() default "";

    /**
     * 接口请求回调后是否在UI线程运行，默认是UI线程运行
     */
    boolean callbackOnUI() default true;

    /**
     * https请求失败时是否重试
     */
    boolean retryWhenHttpsFailed() default false;
}
