/*
 * A logger that can be enabled or disabled, queried for its state, and given messages.
 */
package com.igexin.base.log;

public interface Logger {
    void enableLog(boolean enabled);

    boolean isEnabled();

    void log(String message);
}
