/*
 * Success-or-failure callback for account requests; because it extends Serializable,
 * implementations can be passed wherever a Serializable is required.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;

import java.io.Serializable;

public interface ACRequestInterface extends Serializable{

    void onRequestSuccess();

    void onRequestFail(ACException exception);

}
