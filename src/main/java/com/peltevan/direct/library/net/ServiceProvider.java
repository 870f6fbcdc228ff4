/*
 * Supplies the DownloadFactory that is used to create file upload tasks.
 */
package com.peltevan.direct.library.net;

@kotlin.Metadata
public interface ServiceProvider {

    DownloadFactory getDownloadFactory();
}
