/*
 * Implements ClientProvider by building a new ThorNetworkClient on every getRequestFactory call,
 * so no factory instance is cached or shared between callers.
 */
package com.peltevan.direct.library.net.impl;

import com.peltevan.direct.library.net.ClientProvider;
import com.peltevan.direct.library.net.RequestFactory;

import kotlin.Metadata;

@Metadata
public final class ClientProviderImpl implements ClientProvider {

    public ClientProviderImpl() {
    }

    @Override
    public RequestFactory getRequestFactory() {
        return new ThorNetworkClient();
    }
}
