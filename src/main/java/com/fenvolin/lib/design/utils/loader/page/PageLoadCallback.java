/*
 * Receives a refresh request and a request to load a numbered page.
 */
package com.fenvolin.lib.design.utils.loader.page;

public interface PageLoadCallback {

    void onRefresh();

    void onLoadMore(int page);
}
