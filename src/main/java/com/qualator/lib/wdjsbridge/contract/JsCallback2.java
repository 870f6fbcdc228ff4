package com.qualator.lib.wdjsbridge.contract;

public interface JsCallback2 {
    void sendMessage(String message);
}
