/*
 * Single-method callback that WDUT's getCUID and getUDID pass to the service.
 */
package com.jalnelix.android.lib.ut;

/**
 * 异步获取cuid的回调
 */
public interface CuidCallback {
    void onCuid(String cuid);
}
