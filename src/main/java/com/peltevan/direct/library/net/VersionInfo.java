/*
 * Exposes a numeric version code alongside a readable version name.
 */
package com.peltevan.direct.library.net;

@kotlin.Metadata
public interface VersionInfo {

    public int getVersionCode();

    public String getVersionName();
}
