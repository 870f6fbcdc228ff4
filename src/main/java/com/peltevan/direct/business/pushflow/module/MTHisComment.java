/*
 * Carries one history comment's content in the public field cont.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTHisComment implements Serializable {

    public String cont;
}
