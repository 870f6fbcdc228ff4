/*
 * Holds an explain state string and a stop type string, with no logic.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTGoodsExplainMsg implements Serializable {

    public String itemExplainState;

    public String stopType;

}
