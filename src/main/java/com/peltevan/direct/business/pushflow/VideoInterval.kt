/*
 * Lists interval choices, labelled by showName; all entries return the same localKey from getKey,
 * and no loader for a saved choice is defined here.
 */
package com.peltevan.direct.business.pushflow

enum class VideoInterval(
    val showName: String, override val value: Int, override val tcValue: Int
): BaseVideoConfig {
    _1("1", 0, 1),
    _2("2", 1, 2),
    _3("3", 2, 3),
    _5("5", 3, 5),
    _8("8", 4, 8),
    _10("10", 5, 10);

    override fun getKey(): String {
        return localKey
    }

    override fun toString(): String {
        return this.showName
    }

    companion object {
        const val localKey = "key_VideoInterval"
    }
}
