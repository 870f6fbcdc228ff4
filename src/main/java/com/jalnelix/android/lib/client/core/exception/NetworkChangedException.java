/*
 * IOException subtype without extra state or logic; its constructors only hand an optional message
 * and cause to IOException, so this case can be caught on its own.
 */
package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

/**
 * Network changed during a download or upload.
 */

public class NetworkChangedException extends IOException {

    public NetworkChangedException() {
    }

    public NetworkChangedException(String message) {
        super(message);
    }

    public NetworkChangedException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkChangedException(Throwable cause) {
        super(cause);
    }
}
