/*
 * Callback contract for a string-to-string extras map, with one entry point for initial values and
 * one for updates.
 */
package com.qualator.lib.webview;

import java.util.Map;

public interface ExtrasListener {
    /**
     * 初始化
     */
    void onInit(Map<String, String> localExtrasMap);

    /**
     * 更新
     */
    void onUpdate(Map<String, String> paramsHashMap);
}
