/*
 * Pairs an uploaded file with its remote url or video id, each defaulting to an empty string.
 */
package com.peltevan.direct.library.net.impl

import java.io.File

data class UploadedFileInfo(
        val originFile:File,
        val url:String = "",
        val vid:String = ""
){
    override fun toString(): String {
        return "FBUploadResult(originFile=$originFile, url=$url, vid=$vid)"
    }
}
