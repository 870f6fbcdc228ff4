/*
 * Lists the selectable push bitrates, each with a label, a value and a tcValue, and reads back the
 * saved choice as a position in declaration order.
 */
package com.peltevan.direct.business.pushflow

import com.peltevan.direct.library.librarybase.util.MTSharedStorage

enum class VideoBitrate(
    val showName: String, override val value: Int, override val tcValue: Int
): BaseVideoConfig {
    _1200("1200", 2, 1200),
    __800("800", 1, 800),
    _1800("1800", 3, 1800),
    _2400("2400", 4, 2400),
    _3000("3000", 0, 3000),
    _3600("3600", 5, 3600),
    _4000("4000", 6, 4000),
    _4800("4800", 7,4800),
    _6000("6000", 8,6000),
    _7200("7200", 9,7200),
    _9600("9600", 10, 9600);

    override fun getKey(): String {
        return localKey
    }

    override fun toString(): String {
        return this.showName
    }

    companion object {
        const val localKey = "key_VideoBitrate"

        /**
         * A stored position at or past the entry count, for example 11 with 11 entries, falls back
         * to position 0, which is _1200 rather than the lowest bitrate.
         */
        fun loadSavedBitrate(): VideoBitrate {
            var saved = MTSharedStorage.forModule(MTSharedStorage.ModuleName.DEBUG).getInt(localKey, 0)
            // Fall back to the first entry when the stored index is out of range
            if(saved >= values().size){
                saved = 0
            }
            return values()[saved]
        }
    }
}
