/*
 * IOException subtype with no added members; each constructor passes an optional message and cause
 * straight to IOException so that handlers can single it out.
 */
package com.jalnelix.android.lib.client.core.exception;

import java.io.IOException;

public class SpdyProtocolException extends IOException{

    public SpdyProtocolException() {
    }

    public SpdyProtocolException(String message) {
        super(message);
    }

    public SpdyProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpdyProtocolException(Throwable cause) {
        super(cause);
    }
}
