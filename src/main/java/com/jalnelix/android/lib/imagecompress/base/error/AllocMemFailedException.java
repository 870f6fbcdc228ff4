package com.jalnelix.android.lib.imagecompress.base.error;

/**
 * A memory manager could not reserve the bytes that a decode or compress step needs.
 */
public class AllocMemFailedException extends Exception {

    public AllocMemFailedException(long size, String stage) {
        super("Alloc " + size + " bytes for " + stage + " failed");
    }
}
