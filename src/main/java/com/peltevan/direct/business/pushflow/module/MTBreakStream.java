/*
 * Holds three public strings (stopLive, id and msg) with no logic.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTBreakStream implements Serializable {

    public String stopLive;

    public String id;

    public String msg;
}
