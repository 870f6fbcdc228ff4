package com.peltevan.direct.library.net

import java.lang.reflect.Type

/**
 * 请求参数类
 * 用于存储网络请求相关的参数信息
 *
 * @property scope 接口作用域
 * @property name 接口名称
 * @property version 接口版本
 * @property params 请求参数
 * @property encrypt 是否需要加密
 * @property url 基础URL
 * @property header 请求头信息
 * @property type 类型
 * @property auth 是否需要授权Token
 * @property callbackOnUI 是否在UI线程回调
 * @property extraPathParams 额外的路径参数
 */
data class RequestParams(
    val scope: String,
    val name: String,
    val version: String,
    val params: Any? = null,
    val encrypt: Boolean = true,
    private val url: String? = null,
    val header: Map<String, String>? = null,
    private val type: Type? = null,
    val auth: Boolean = true,
    val callbackOnUI: Boolean = true,
    val extraPathParams: Map<String, String>? = null,
)
