/*
 * Presents a ThorException as VersionInfo: the exception's code becomes the version code and its
 * description the version name.
 */
package com.peltevan.direct.library.net.impl

import com.peltevan.direct.library.net.VersionInfo
import com.jalnelix.android.lib.protocol.thor.ThorException

class ThorFailure(private val exception: ThorException) : VersionInfo {

    override fun getVersionCode(): Int {
        return exception.code
    }

    override fun getVersionName(): String {
        return exception.description
    }

}
