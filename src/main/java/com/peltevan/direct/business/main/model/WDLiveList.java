/*
 * Holds one page of live items together with an int hasMore flag.
 */
package com.peltevan.direct.business.main.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WDLiveList implements Serializable {
    public int hasMore;
    public ArrayList<WDLiveItem> liveList;

}
