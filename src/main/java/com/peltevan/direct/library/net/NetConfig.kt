/*
 * Holds the context, request provider and upload provider that NetClient.initialize reads once,
 * taking requestFactory from httpFactory and downloadFactory from uploadFactory. A Builder
 * collects them through chained setters, and build passes the builder itself to the private
 * constructor, whose init block copies each value.
 */
package com.peltevan.direct.library.net

import android.content.Context
import com.peltevan.direct.library.net.listener.Listener

/**
 * 网络配置类
 * 用于存储网络请求相关的配置信息
 * 使用Builder模式构建配置对象
 */
class NetConfig private constructor(builder: Builder) {
    /** 应用上下文 */
    private val context: Context
    
    /** HTTP请求工厂 */
    val httpFactory: ClientProvider
    
    /** 文件上传工厂 */
    val uploadFactory: ServiceProvider
    
    /** 监听器配置 */
    private val options: Listener?
    
    init {
        // The builder fields are lateinit, so reading an unset one here throws
        // UninitializedPropertyAccessException: build fails unless context, httpFactory and
        // uploadFactory were all set first.
        this.context = builder.context
        this.httpFactory = builder.httpFactory
        this.uploadFactory = builder.uploadFactory
        this.options = builder.options
    }
    
    /**
     * 网络配置构建器
     */
    class Builder {
        /** 应用上下文 */
        lateinit var context: Context
        
        /** HTTP请求工厂 */
        lateinit var httpFactory: ClientProvider
        
        /** 文件上传工厂 */
        lateinit var uploadFactory: ServiceProvider
        
        /** 监听器配置 */
        val options: Listener? = null
        
        /**
         * 设置应用上下文
         * @param context 应用上下文
         * @return Builder实例
         */
        fun context(context: Context): Builder {
            this.context = context
            return this
        }
        
        /**
         * 设置HTTP请求工厂
         * @param httpFactory HTTP请求工厂
         * @return Builder实例
         */
        fun httpFactory(httpFactory: ClientProvider): Builder {
            this.httpFactory = httpFactory
            return this
        }
        
        /**
         * 设置文件上传工厂
         * @param uploadFactory 文件上传工厂
         * @return Builder实例
         */
        fun uploadFactory(uploadFactory: ServiceProvider): Builder {
            this.uploadFactory = uploadFactory
            return this
        }
        
        /**
         * 构建NetConfig实例
         * @return NetConfig实例
         */
        fun build(): NetConfig {
            // The builder is not cleared, so later setter calls change only what the next build
            // produces.
            return NetConfig(this)
        }
    }
}
