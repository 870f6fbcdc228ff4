/*
 * Holds a tracking event kind together with its string parameters, kept in an ArrayMap in which
 * adding the same name again replaces the earlier value.
 */
package com.qualator.lib.webview.util;

import androidx.collection.ArrayMap;

import java.util.Map;

public class ParamInfo {
    public enum UT_NAME {
        UT_PAGE_FINISH,
        UT_PAGE_ERROR,
        UT_ON_JSPROMPT,
    }

    public UT_NAME type;
    public Map<String, String> params;

    public ParamInfo(UT_NAME type) {
        this.type = type;
        this.params = new ArrayMap<>();
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }
}
