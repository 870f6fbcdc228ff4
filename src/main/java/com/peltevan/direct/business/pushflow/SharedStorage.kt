package com.peltevan.direct.business.pushflow

import com.peltevan.direct.library.librarybase.util.MTSharedStorage

/**
 * Writes value under key in the DEBUG module storage, synchronously through commit.
 */
fun <T : BaseVideoConfig> T.putEntry() {
    MTSharedStorage.forModule(MTSharedStorage.ModuleName.DEBUG).edit().putInt(this.getKey(), this.value).commit()
}
