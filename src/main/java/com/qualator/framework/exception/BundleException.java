/*
 * Checked exception carrying a message for failures in plugin processing.
 */
package com.qualator.framework.exception;

/**
 * 插件各种流程的异常
 */
public class BundleException extends Exception{
    public BundleException(String msg) {
        super(msg);
    }
}
