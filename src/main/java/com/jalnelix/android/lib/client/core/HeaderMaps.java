/*
 * Factory that returns a new LowerCaseHeaderMap, typed as a plain Map, on each call.
 */
package com.jalnelix.android.lib.client.core;

import java.util.Map;

public class HeaderMaps {

    /**
     * 获取一个key大小写不敏感的httpHeader
     */
    public static Map<String, String> newLowerCaseHeaderMap() {
        return new LowerCaseHeaderMap();
    }

}
