/*
 * Describes one console entry: a string id, an int icon reference, a name and a status string.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTConsoleItem implements Serializable {

    public String mItemId;
    public int mIconResId;
    public String mName;
    public String mStatus;
}
