package com.jalnelix.android.lib.adaptee;

/**
 * Reports an error the library met.
 */
public interface ErrorHandler {
    void report(Throwable throwable);
}
