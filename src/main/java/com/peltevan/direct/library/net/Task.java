/*
 * Empty marker type for the handle that DownloadFactory.createDownload returns.
 */
package com.peltevan.direct.library.net;

@kotlin.Metadata
public interface Task {
}
