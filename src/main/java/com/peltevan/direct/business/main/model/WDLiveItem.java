/*
 * Serializable record for one live listing in the list. When a row is bound, startTime and endTime
 * are compared against TimeUtil.getCurrentTime and liveStatus is overwritten. The listener field
 * supplies the callbacks that row clicks invoke.
 */
package com.peltevan.direct.business.main.model;

import com.peltevan.direct.business.main.view.WDLiveMainListView;

import java.io.Serializable;

public class WDLiveItem implements Serializable {

    public long id;
    public long liveId;
    public String shopId;
    public String liveTitle;
    public String prePost;
    public String categoryId;
    public long startTime;
    public long endTime;
    public String startTimeInDay;
    public String liveTime;
    public int liveStatus;
    public long gmtCreate;
    public long gmtUpdate;
    /**
     * Kept as a string and joined into the row text as it is.
     */
    public String subscribeAmt;
    public int showInShop;
    public String pv;
    public int like;
    public String couponList;
    public String itemList;
    public String rtmpurl;
    public String liveQrUrl;
    public String controlQrUrl;
    public String liveShareH5Url;
    public String preheatQrUrl;

    public WDLiveMainListView.ItemActionListener listener;


}
