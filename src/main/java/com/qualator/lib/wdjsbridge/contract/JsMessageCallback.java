/*
 * A single-method callback that receives one message string to send.
 */
package com.qualator.lib.wdjsbridge.contract;

public interface JsMessageCallback {
    void sendMessage(String message);
}
