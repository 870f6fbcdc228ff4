/*
 * Fills in defaults for callbacks that BaseCompatActivity leaves open: no page alias, no return to
 * a main activity, a content layout id of 0, and empty result-callback and load-finish hooks, so
 * subclasses override only what they use.
 */
package com.peltevan.direct.library.librarybase.ui.activity;

import android.content.Intent;

import common.core.logging.api.Logger;
import common.core.logging.api.LoggerFactory;

public class WDLiveBaseActivity extends BaseCompatActivity  {

    private static final Logger logger = LoggerFactory.getLogger("WDLiveBaseActivity");

    public String getCurPageAlias(){
        return null;
    }

    public void setCurPageAlias(String curPageAlias){

    }

    /**
     * 是否需要返回activity，默认false，不需要
     */
    public boolean isShouldReturnMainActivity() {
        return false;
    }


    public void setSupportCallbackResult(int result) {}

    @Override
    public void setSupportCallbackResult(int resultCode, Intent data) {}

    /**
     * Returning 0 is separate from layoutId, which BaseCompatActivity.onCreate checks on its own.
     */
    @Override
    public int getContentLayout() {
        return 0;
    }

    @Override
    public void onLoadFinish() {

    }
}
