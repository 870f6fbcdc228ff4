/*
 * Defines a checked base exception for link failures, with one nested subclass per failure cause.
 * The subclasses carry no message or cause of their own, so callers tell them apart by type.
 */
package com.fenvolin.lib.link;

/**
 * 长链接异常，各子类标明建立或使用链接时的失败原因
 */
public class LinkException extends Exception {

    public LinkException() {
    }

    public LinkException(String message) {
        super(message);
    }

    public LinkException(Throwable cause) {
        super(cause);
    }

    /**
     * Each nested subclass relies on the no-argument constructor, so getMessage returns null for
     * all of them.
     */
    public static class NoServerAddressException extends LinkException {
    }

    public static class NoNetworkException extends LinkException {
    }

    public static class NotConnectedException extends LinkException {
    }

    public static class AlreadyConnectedException extends LinkException {
    }

    public static class MultipleRequestConnectException extends LinkException {
    }

    public static class WSSocketException extends LinkException {
    }

    public static class TLSSocketException extends LinkException {
    }
}
