package com.qualator.framework.hack;

/**
 * Thrown when a class, field, method or constructor declared by a hack is not found.
 */
public class HackAssertionException extends Exception {

    public HackAssertionException(String message, Throwable cause) {
        super(message, cause);
    }
}
