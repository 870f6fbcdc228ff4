/*
 * Implements ServiceProvider by returning a new FileUploader from every getDownloadFactory call;
 * nothing is cached, so each caller gets its own factory instance.
 */
package com.peltevan.direct.library.net.impl;

import com.peltevan.direct.library.net.DownloadFactory;
import com.peltevan.direct.library.net.ServiceProvider;

import kotlin.Metadata;

@Metadata
public final class ServiceProviderImpl implements ServiceProvider {

    public ServiceProviderImpl() {
    }

    @Override
    public DownloadFactory getDownloadFactory() {
        return new FileUploader();
    }
}
