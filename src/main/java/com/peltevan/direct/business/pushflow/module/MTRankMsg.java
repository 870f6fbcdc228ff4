/*
 * Serializable value object describing a rank by name, type and status, all kept as strings.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTRankMsg implements Serializable{

    public String rankName;
    public String rankType;
    public String status;
}
