/*
 * Keeps one process-wide live configuration in a singleton and fetches it from the
 * liveConfig.getConfig API. loadLiveConfig starts the request. Its callback stores the parsed
 * config, or null on a parse or request failure, and then always calls onPush, so callers go on
 * whether or not loading worked. getLiveConfig and getCurrentLiveConfig both return the stored
 * value, which is null until a load finishes.
 */
package com.peltevan.direct.business.main.config

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.peltevan.direct.business.pushflow.module.MTInfoRequest
import com.peltevan.direct.business.pushflow.module.MTLiveConfigBean
import com.peltevan.direct.library.network.ApiCallbacks
import com.peltevan.direct.library.network.ApiError
import com.peltevan.direct.library.network.ApiExecutor

/**
 * 直播配置管理类
 * 负责管理直播间的配置信息，包括加载和获取
 */
object LiveConfigManager {

    /**
     * Shared by all callers and replaced on every load, including with null on failure.
     */
    private var liveConfig: MTLiveConfigBean? = null

    /**
     * 设置直播配置
     */
    @JvmStatic
    fun setLiveConfig(config: MTLiveConfigBean?) {
        liveConfig = config
    }

    /**
     * 获取直播配置
     */
    @JvmStatic
    fun getLiveConfig(): MTLiveConfigBean? {
        return liveConfig
    }

    /**
     * 获取当前直播配置
     */
    fun getCurrentLiveConfig(): MTLiveConfigBean? {
        return liveConfig
    }

    /**
     * 加载直播配置
     * @param onPush 配置加载后的回调
     */
    fun loadLiveConfig(onPush: () -> Unit) {
        ApiExecutor.getInstance().execute(
            "live",
            "liveConfig.getConfig",
            "1.0",
            MTInfoRequest(),
            LiveConfigLoadCallback(onPush)
        )
    }

    /**
     * 直播配置加载回调
     */
    private class LiveConfigLoadCallback(private val onPush: () -> Unit) : ApiCallbacks.Callback2<JSONObject> {
        override fun onSuccess(jsonData: JSONObject?) {
            // A parse exception is swallowed and stored as null instead of escaping the callback.
            val config = try {
                JSON.parseObject(
                    jsonData?.toJSONString(),
                    MTLiveConfigBean::class.java
                )
            } catch (e: Exception) {
                null
            }
            
            setLiveConfig(config)
            println("@@@### thor load live config success: ${LiveConfigManager.getLiveConfig()}")
            // onPush runs after the config is stored, so it can read the new value.
            onPush()
        }

        override fun onFail(error: ApiError) {
            setLiveConfig(null)
            println("@@@### thor load live config fail: ${error.detail}")
            onPush()
        }

        override fun onFinished() {
            // 请求结束
        }
    }
}
