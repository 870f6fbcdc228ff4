/*
 * Footer contract: bound to one loader, then switched among five display states by it.
 */
package com.fenvolin.lib.design.utils.loader.page;

public interface PageStateView {

    void attach(PageLoader pageLoader);

    void showLoadMore();

    void showContent();

    void showError();

    void showLoading();

    void showIdle();
}
