/*
 * Empty marker interface with no methods to implement.
 */
package com.peltevan.direct.library.net.listener;

import kotlin.Metadata;

@Metadata
public interface Listener {
}
