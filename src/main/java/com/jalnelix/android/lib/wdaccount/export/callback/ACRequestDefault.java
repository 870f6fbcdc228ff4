/*
 * Empty ACRequestInterface callbacks for subclasses to override selectively; the
 * onRequestSuccess(String) overload is not part of the interface and also does nothing.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;

public class ACRequestDefault implements ACRequestInterface {

    @Override
    public void onRequestSuccess() {

    }

    public void onRequestSuccess(String arg) {

    }

    @Override
    public void onRequestFail(ACException exception) {

    }
}
