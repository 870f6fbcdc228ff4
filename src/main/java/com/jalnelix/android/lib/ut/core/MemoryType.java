package com.jalnelix.android.lib.ut.core;

/**
 * Defines types of sources.
 */
public enum MemoryType {
    /**
     * It defines the source is file, using memory mapped file.
     */
    MMAP,

    /**
     * It defines the source is database.
     */
    DATABASE
}
