/*
 * An unchecked exception that only forwards each of the five RuntimeException constructor forms to
 * its superclass, with no added fields or behavior.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

public class FakeException extends RuntimeException {

    public FakeException() {
    }

    public FakeException(String message) {
        super(message);
    }

    public FakeException(String message, Throwable cause) {
        super(message, cause);
    }

    public FakeException(Throwable cause) {
        super(cause);
    }

    public FakeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
