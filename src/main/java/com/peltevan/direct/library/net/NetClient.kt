package com.peltevan.direct.library.net

import android.content.Context
import com.peltevan.direct.library.network.MTHttpMethod as HttpMethod
import com.peltevan.direct.library.net.impl.UploadedFileInfo
import java.io.File

/**
 * 网络客户端
 * 单例对象，用于管理网络请求和文件上传
 */
object NetClient {
    /** 是否已初始化 */
    private var initialized: Boolean = false
    
    /** HTTP请求发起器 */
    private var httpRequester: RequestFactory? = null
    
    /** 文件上传者 */
    private var uploader: DownloadFactory? = null
    
    /** 网络配置 */
    private var configuration: NetConfig? = null

    /**
     * 初始化网络客户端
     * @param configuration 网络配置
     */
    fun initialize(configuration: NetConfig) {
        // Locking on the class together with the flag makes initialize succeed at most once, even
        // under concurrent calls. A second call throws IllegalStateException.
        synchronized(NetClient::class.java) {
            check(!initialized) { "Configuration has been initialized!" }
            
            // 从配置中获取请求发起器和上传者
            this.httpRequester = configuration.httpFactory.requestFactory
            // Both providers are read once here. Any later change inside the config objects is not
            // picked up by NetClient.
            this.uploader = configuration.uploadFactory.downloadFactory
            this.configuration = configuration
            
            // initialized is only set after every field has been assigned, so a failure while
            // reading the providers leaves the client uninitialized.
            initialized = true
        }
    }

    /**
     * 异步GET请求
     * @param requestInfo 请求信息
     * @param callback 回调
     * @return 请求实例
     */
    private fun <T> getAsync(requestInfo: RequestInfo, callback: NetCallbacks.Callback<T>): Request? {
        // Before initialize, httpRequester is null, so every request method returns null and the
        // callback is never invoked.
        return httpRequester?.createRequest(requestInfo, callback, true)
    }

    /**
     * 同步GET请求
     * @param requestInfo 请求信息
     * @param callback 回调
     * @return 请求实例
     */
    private fun <T> getSync(requestInfo: RequestInfo, callback: NetCallbacks.Callback<T>): Request? {
        return httpRequester?.createRequest(requestInfo, callback, false)
    }

    /**
     * 异步POST请求
     * @param requestInfo 请求信息
     * @param callback 回调
     * @return 请求实例
     */
    private fun <T> postAsync(requestInfo: RequestInfo, callback: NetCallbacks.Callback<T>): Request? {
        // POST goes through createBatchRequest, while GET uses createRequest. The boolean selects
        // asynchronous (true) or synchronous (false).
        return httpRequester?.createBatchRequest(requestInfo, callback, true)
    }

    /**
     * 同步POST请求
     * @param requestInfo 请求信息
     * @param callback 回调
     * @return 请求实例
     */
    private fun <T> postSync(requestInfo: RequestInfo, callback: NetCallbacks.Callback<T>): Request? {
        return httpRequester?.createBatchRequest(requestInfo, callback, false)
    }

    /**
     * 异步请求
     * @param httpMethod 请求方法
     * @param requestInfo 请求信息
     * @param commonCallback 回调
     * @return 请求实例
     */
    fun <T> enqueue(httpMethod: HttpMethod, requestInfo: RequestInfo, commonCallback: NetCallbacks.Callback<T>): Request? {
        // The when has no else branch, so adding a HttpMethod constant requires a new branch here
        // and in execute.
        return when (httpMethod) {
            HttpMethod.GET -> getAsync(requestInfo, commonCallback)
            HttpMethod.POST -> postAsync(requestInfo, commonCallback)
        }
    }

    /**
     * 同步请求
     * @param httpMethod 请求方法
     * @param requestInfo 请求信息
     * @param commonCallback 回调
     * @return 请求实例
     */
    fun <T> execute(httpMethod: HttpMethod, requestInfo: RequestInfo, commonCallback: NetCallbacks.Callback<T>): Request? {
        return when (httpMethod) {
            HttpMethod.GET -> getSync(requestInfo, commonCallback)
            HttpMethod.POST -> postSync(requestInfo, commonCallback)
        }
    }

    /**
     * 上传文件
     * @param context 应用上下文
     * @param file 要上传的文件
     * @param uploadIds 所属ID
     * @param resultCallback 回调
     * @param progressListener 进度监听器
     * @return 上传任务
     */
    fun upload(
        context: Context,
        file: File,
        uploadIds: FileStore?,
        resultCallback: ResultCallback<UploadedFileInfo>?,
        progressListener: ProgressListener?
    ): Task? {
        // This returns null before initialize, and no callback fires in that case.
        return uploader?.createDownload(
            context,
            file,
            uploadIds,
            resultCallback,
            progressListener
        )
    }
}
