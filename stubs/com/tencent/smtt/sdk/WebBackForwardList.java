/* Stand-in for the X5 (TBS) web SDK, which no registry serves: the engine is not rebuilt; it hands on to android.webkit, as the SDK does when no X5 core is installed. */
package com.tencent.smtt.sdk;

public class WebBackForwardList {
    private final android.webkit.WebBackForwardList list;

    WebBackForwardList(android.webkit.WebBackForwardList list) {
        this.list = list;
    }

    public WebHistoryItem getCurrentItem() {
        android.webkit.WebHistoryItem item = list.getCurrentItem();
        return item == null ? null : new WebHistoryItem(item);
    }
}
