package com.jalnelix.android.lib.wdaccount.core.model;

import java.io.Serializable;

/**
 * A device the account is logged in on, as listed by the gateway.
 */
public class ACDeviceInfo implements Serializable {
}
