/*
 * Lists the selectable push resolutions, pairing each label with the matching V2TXLiveDef
 * resolution constant in tcValue, and reads back the saved choice from the DEBUG module of
 * MTSharedStorage.
 */
package com.peltevan.direct.business.pushflow

import com.peltevan.direct.library.librarybase.util.MTSharedStorage
import com.tencent.live2.V2TXLiveDef

enum class VideoResolution(
    val showName: String, override val value: Int, override val tcValue: V2TXLiveDef.V2TXLiveVideoResolution
): BaseVideoConfig {
    _720P("1280x720", 4, V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720),
    _360P("640x360", 1, V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x360),
    _480P("640x480", 2, V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution640x480),
    _540P("960x540", 3, V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540),
    _1080P("1920x1080", 0, V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080);

    override fun getKey(): String {
        return localKey
    }

    override fun toString(): String {
        return this.showName
    }

    companion object {
        const val localKey = "key_VideoResolution"

        /**
         * The stored int is treated as a position in declaration order, not as value: position 0
         * gives _720P, whose value is 4, and a stored 5 or more also falls back to _720P.
         */
        fun loadSavedResolution(): VideoResolution{
            var saved = MTSharedStorage.forModule(MTSharedStorage.ModuleName.DEBUG).getInt(localKey, 0)
            // Fall back to the first entry when the stored index is out of range
            if(saved >= values().size){
                saved = 0
            }
            return values()[saved]
        }
    }
}
