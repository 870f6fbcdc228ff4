package com.peltevan.direct.business.pushflow

import com.peltevan.direct.library.librarybase.util.MTSharedStorage

/**
 * Writes the entry's position under key in the DEBUG module storage (loadSaved* read it back as
 * a position), synchronously through commit.
 */
fun <T : BaseVideoConfig> T.putEntry() {
    MTSharedStorage.forModule(MTSharedStorage.ModuleName.DEBUG).edit().putInt(this.getKey(), (this as Enum<*>).ordinal).commit()
}
