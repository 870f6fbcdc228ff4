/*
 * Carries a single public status string, with no accessors or logic.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTAssistMsg implements Serializable {

    public String status;

}
