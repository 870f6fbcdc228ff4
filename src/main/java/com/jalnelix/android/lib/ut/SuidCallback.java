/*
 * Single-method callback that receives the suid string through WDUT.getSUID.
 */
package com.jalnelix.android.lib.ut;

/**
 * 异步获取suid的回调
 */

public interface SuidCallback {
    void onSuid(String suid);
}
