/*
 * Holds the uid, usersig and imChannel strings, with no logic.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTIMData implements Serializable {

    public String uid;

    public String usersig;

    public String imChannel;
}
