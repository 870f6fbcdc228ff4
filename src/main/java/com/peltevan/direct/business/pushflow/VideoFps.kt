/*
 * Lists the selectable frame rates, labelled by showName, and reads back the saved choice as a
 * position in declaration order, so position 0 is _15.
 */
package com.peltevan.direct.business.pushflow

import com.peltevan.direct.library.librarybase.util.MTSharedStorage

enum class VideoFps(
    val showName: String, override val value: Int, override val tcValue: Int
): BaseVideoConfig {
    _15("15", 3, 15),
    _5("5", 1, 5),
    _10("10", 2, 10),
    _20("20", 4, 20),
    _25("25", 0, 25),
    _30("30", 5, 30);

    /**
     * Every entry returns the same key, so all frame rates share one storage slot.
     */
    override fun getKey(): String {
        return localKey
    }

    override fun toString(): String {
        return this.showName
    }

    companion object {
        const val localKey = "key_VideoFps"

        fun loadSavedFps(): VideoFps {
            var saved = MTSharedStorage.forModule(MTSharedStorage.ModuleName.DEBUG).getInt(localKey, 0)
            // Fall back to the first entry when the stored index is out of range
            if(saved >= values().size){
                saved = 0
            }
            return values()[saved]
        }
    }
}
