package com.fenvolin.lib.link.api;

/**
 * Receives raw payloads for an action registered through registerCallback.
 */
public interface DataCallback {
    /**
     * 长链接发来的数据
     * @param body 返回的数据
     */
    public void onData(byte[] body);
}
