/*
 * Carries the settings of one call that NetClient.enqueue and execute pass on to the request
 * factory: the scope, name and version that identify the interface, the params payload, flags for
 * encryption, UI-thread callback and auth, the HTTP method, headers, timeout, extra path values
 * and a Bundle. A Builder gathers them through chained calls and checks the required strings and
 * the method as they are set. build then hands the builder to the private constructor, whose init
 * block copies every value once.
 */
package com.peltevan.direct.library.net

import android.os.Bundle
import android.text.TextUtils
import com.peltevan.direct.library.network.MTHttpMethod as HttpMethod

/**
 * 请求信息类
 * 用于存储网络请求相关的参数信息
 * 使用Builder模式构建请求信息
 */
class RequestInfo private constructor(builder: Builder) {
    /** 接口作用域 */
   val scope: String
    
    /** 接口名称 */
   val name: String
    
    /** 接口版本 */
   val version: String
    
    /** 请求参数 */
   val params: Any?
    
    /** 是否需要加密 */
   val isEncrypt: Boolean
    
    /** 是否在UI线程回调 */
   val isCallbackOnUI: Boolean
    
    /** 是否需要授权Token */
    private val isAuth: Boolean
    
    /** 请求方法类型 */
    private val type: HttpMethod
    
    /** 请求头信息 */
   val header: Map<String, String>?
    
    /** 请求超时时间(毫秒) */
    private val timeout: Long
    
    /** 额外的路径参数 */
    val extraPathParams: Map<String, String>?
    
    /** 包含的数据 */
    private val bundle: Bundle

    /**
     * 初始化请求信息
     * @param builder 构建器
     */
    init {
        // scope, name and verson are lateinit in the builder, so these first reads throw
        // UninitializedPropertyAccessException if scope, name or version was never called before
        // build.
        this.scope = builder.scope
        this.name = builder.name
        this.version = builder.verson
        this.params = builder.getParams()
        this.isEncrypt = builder.isEncrypt()
        this.isCallbackOnUI = builder.isCallbackOnUI()
        this.isAuth = builder.isAuth()
        // POST unless setType was called; NetClient.enqueue and execute take the method as their
        // own argument, since this field is private.
        this.type = builder.getType()
        // header and extraPathParams are never null here, though declared nullable, because the
        // builder starts them as empty HashMaps and its setters ignore null.
        this.header = builder.getHeader()
        this.timeout = builder.getTimeout()
        this.extraPathParams = builder.getExtraPathParams()
        // This is the builder's own Bundle instance, so entries put into builder.bundle after
        // build also appear in the built RequestInfo.
        this.bundle = builder.bundle
    }

    /**
     * 请求构建器
     */
    class Builder {
        /** 接口作用域 */
       lateinit var scope: String
        
        /** 接口名称 */
       lateinit var name: String
        
        /** 接口版本 */
       lateinit var verson: String
        
        /** 请求参数 */
        private var params: Any? = null
        
        /** 是否需要加密 */
        private var encrypt: Boolean = true
        
        /** 是否在UI线程回调 */
        private var callbackOnUI: Boolean = true
        
        /** 是否需要授权Token */
        private var auth: Boolean = true
        
        /** 请求方法类型 */
        private var type: HttpMethod = HttpMethod.POST
        
        /** 请求头信息 */
        private var header: Map<String, String> = HashMap()
        
        /** 请求超时时间(毫秒) */
        private var timeout: Long = 10000
        
        /** 额外的路径参数 */
        private var extraPathParams: Map<String, String> = HashMap()
        
        /** 包含的数据 */
        val bundle: Bundle = Bundle()

        /**
         * 设置接口作用域
         * @param scope 接口作用域
         * @return Builder实例
         */
        fun scope(scope: String): Builder {
            // TextUtils.isEmpty is true for an empty string, so scope("") throws
            // IllegalArgumentException before anything is assigned; a blank value such as " " has
            // length 1 and is accepted.
            if (TextUtils.isEmpty(scope)) {
                throw IllegalArgumentException("scope cannot be null")
            }
            this.scope = scope
            return this
        }

        /**
         * 设置接口名称
         * @param name 接口名称
         * @return Builder实例
         */
        fun name(name: String): Builder {
            // Same check as scope: name("") throws, and any non-empty string is stored unchanged.
            if (TextUtils.isEmpty(name)) {
                throw IllegalArgumentException("name cannot be null")
            }
            this.name = name
            return this
        }

        /**
         * 设置接口版本
         * @param verson 接口版本
         * @return Builder实例
         */
        fun version(verson: String): Builder {
            if (TextUtils.isEmpty(verson)) {
                throw IllegalArgumentException("verson cannot be null")
            }
            this.verson = verson
            return this
        }

        /**
         * 设置是否需要加密
         * @param encrypt 是否需要加密
         * @return Builder实例
         */
        fun setEncrypt(encrypt: Boolean): Builder {
            // Encryption, UI-thread callback and auth all default to true, so these three setters
            // matter only when turning a flag off.
            this.encrypt = encrypt
            return this
        }

        /**
         * 设置是否在UI线程回调
         * @param callbackOnUI 是否在UI线程回调
         * @return Builder实例
         */
        fun setCallbackOnUI(callbackOnUI: Boolean): Builder {
            this.callbackOnUI = callbackOnUI
            return this
        }

        /**
         * 设置是否需要授权Token
         * @param auth 是否需要授权Token
         * @return Builder实例
         */
        fun setAuth(auth: Boolean): Builder {
            this.auth = auth
            return this
        }

        /**
         * 设置请求方法
         * @param type 请求方法
         * @return Builder实例
         */
        fun setType(type: HttpMethod?): Builder {
            // The parameter is nullable for callers, but null is rejected here, so type never
            // holds null and stays POST until a valid method is passed.
            if (type == null) {
                throw IllegalArgumentException("HttpMethod cannot be null")
            }
            this.type = type
            return this
        }

        /**
         * 设置请求头
         * @param header 请求头
         * @return Builder实例
         */
        fun setHeader(header: Map<String, String>?): Builder {
            // A null or empty map is ignored rather than clearing headers: setHeader(mapOf("a" to
            // "b")) followed by setHeader(emptyMap()) keeps a to b. A non-empty map replaces the
            // previous one entirely and is kept as the same instance.
            if (header != null && !header.isEmpty()) {
                this.header = header
            }
            return this
        }

        /**
         * 设置额外的路径参数
         * @param extraPathParams 额外的路径参数
         * @return Builder实例
         */
        fun setExtraPathParams(extraPathParams: Map<String, String>?): Builder {
            // Same rule as setHeader: only a non-empty map replaces the current extra path values.
            if (extraPathParams != null && !extraPathParams.isEmpty()) {
                this.extraPathParams = extraPathParams
            }
            return this
        }

        /**
         * 构建RequestInfo实例
         * @return RequestInfo实例
         */
        fun build(): RequestInfo {
            return RequestInfo(this)
        }

        /**
         * 获取请求超时时间
         * @return 请求超时时间(毫秒)
         */
        fun getTimeout(): Long {
            return timeout
        }

        /**
         * 设置请求参数
         * @param params 请求参数
         * @return Builder实例
         */
        fun setParams(params: Any?): Builder {
            // params takes any object or null and is stored as given; the builder does no checking
            // or conversion of it.
            this.params = params
            return this
        }

        /**
         * 获取请求参数
         * @return 请求参数
         */
        fun getParams(): Any? {
            return params
        }

        /**
         * 获取是否需要加密
         * @return 是否需要加密
         */
        fun isEncrypt(): Boolean {
            return encrypt
        }

        /**
         * 获取是否在UI线程回调
         * @return 是否在UI线程回调
         */
        fun isCallbackOnUI(): Boolean {
            return callbackOnUI
        }

        /**
         * 获取是否需要授权Token
         * @return 是否需要授权Token
         */
        fun isAuth(): Boolean {
            return auth
        }

        /**
         * 获取请求方法
         * @return 请求方法
         */
        fun getType(): HttpMethod {
            return type
        }

        /**
         * 获取请求头
         * @return 请求头
         */
        fun getHeader(): Map<String, String> {
            return header
        }

        /**
         * 获取额外的路径参数
         * @return 额外的路径参数
         */
        fun getExtraPathParams(): Map<String, String> {
            return extraPathParams
        }
    }
}
