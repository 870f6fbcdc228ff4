/*
 * Holds rank display data as seven public strings. rankNameAndRank is stored as given and never
 * built here from rank and rankName.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTLiveRank implements Serializable {
    public String rank;
    public String rankName;
    public String rankNameAndRank;
    public String rankStr;

    public String rankType;
    public String liveRankListTypeEnum;
    public String listKey;

}
