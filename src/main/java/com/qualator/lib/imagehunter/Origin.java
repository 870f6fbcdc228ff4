package com.qualator.lib.imagehunter;

/**
 * Where a loaded resource came from, as passed to HunterListener.onResourceReady.
 */
public enum Origin {
    LOCAL,         // The data comes from a local resource.
    NETWORK,       // The data was pulled from the network.
    DISK_CACHE,    // The data was pulled from the disk cache.
    MEMORY_CACHE,  // The data was pulled from the in memory cache.
}
