/*
 * Wraps one page of live items with an int hasMore flag.
 */
package com.peltevan.direct.business.main.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MTLiveList implements Serializable {

    public int hasMore;
    public ArrayList<MTLiveItem> liveList;
}
