/*
 * Concrete subclass whose overrides are placeholders. It has no content layout, does nothing when
 * loading finishes, has no page alias and ignores results. It also reports that it should not
 * return to the main activity.
 */
package com.peltevan.direct.library.librarybase.ui.activity;

import android.content.Intent;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class MTBaseActivity extends MTBaseCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger("WDLiveBaseActivity");

    @Override
    public int getContentLayout() {
        return 0;
    }

    @Override
    public void onLoadFinish() {

    }

    public String getCurPageAlias() {
        return null;
    }

    public void setCurPageAlias(String alias) {

    }

    @Override
    public void setSupportCallbackResult(int requestCode, Intent data) {

    }

    /**
     * Does nothing and does not call the two-argument overload.
     */
    public void setSupportCallbackResult(int requestCode) {

    }

    public boolean isShouldReturnMainActivity() {
        return false;
    }
}
