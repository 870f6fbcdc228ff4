/*
 * IOException subtype that adds no fields or behaviour; its four constructors forward an optional
 * message and cause, so callers can tell this case apart from other I/O errors.
 */
package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

public class InternetDisconnectedException extends IOException {

    public InternetDisconnectedException() {
    }

    public InternetDisconnectedException(String message) {
        super(message);
    }

    public InternetDisconnectedException(String message, Throwable cause) {
        super(message, cause);
    }

    public InternetDisconnectedException(Throwable cause) {
        super(cause);
    }
}
