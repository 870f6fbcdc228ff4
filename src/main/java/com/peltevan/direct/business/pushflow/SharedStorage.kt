package com.peltevan.direct.business.pushflow

import com.peltevan.direct.library.librarybase.util.MTSharedStorage

/**
 * Writes value under key in the DEBUG module storage, synchronously through commit.
 */
fun <T : KeyValue> T.putEntry() {
    MTSharedStorage.get(MTSharedStorage.ModuleName.DEBUG).edit().putInt(this.key, this.value).commit()
}
