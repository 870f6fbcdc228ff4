package com.peltevan.direct.business.pushflow

/**
 * A push setting stored under its key: value is what is stored, tcValue what the pusher takes.
 */
interface BaseVideoConfig {
    val value: Int
    val tcValue: Any

    fun getKey(): String
}
