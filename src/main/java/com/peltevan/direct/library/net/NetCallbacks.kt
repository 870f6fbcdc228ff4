package com.peltevan.direct.library.net

/**
 * 网络回调接口定义
 * 提供各种网络请求相关的回调接口
 */
interface NetCallbacks {
    /**
     * 支持泛型的通用回调接口
     * @param T 响应数据类型
     */
    interface Callback<T> {
        /**
         * 请求开始
         */
        fun onStart()

        /**
         * 请求成功
         * @param data 响应数据
         */
        fun onSuccess(data: T?) {}

        /**
         * 请求失败
         * @param versionInfo 版本信息
         */
        fun onError(versionInfo: VersionInfo?) {}
    }
}
