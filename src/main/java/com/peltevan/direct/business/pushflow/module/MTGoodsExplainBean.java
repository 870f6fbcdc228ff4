/*
 * Holds one explain event as public fields: item, shop and live ids as strings, plus two long
 * times.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTGoodsExplainBean implements Serializable {

    public String itemId;
    public String shopId;
    public long absStartTime;
    public String liveId;
    public long systemCurrentMills;
}
