/*
 * IOException subtype whose four constructors only forward an optional message and cause, giving
 * callers a distinct type to catch.
 */
package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

public class ProxyException extends IOException {

    public ProxyException() {
    }

    public ProxyException(String message) {
        super(message);
    }

    public ProxyException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyException(Throwable cause) {
        super(cause);
    }
}
