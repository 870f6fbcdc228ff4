/*
 * IOException subtype with no state of its own; each constructor forwards an optional message and
 * cause to IOException, so callers can catch it separately.
 */
package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

/**
 * Response data is empty.
 */
public class EmptyResponseException extends IOException {

    public EmptyResponseException() {
    }

    public EmptyResponseException(String message) {
        super(message);
    }

    public EmptyResponseException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmptyResponseException(Throwable cause) {
        super(cause);
    }
}
