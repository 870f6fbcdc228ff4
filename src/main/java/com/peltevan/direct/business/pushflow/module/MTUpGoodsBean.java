/*
 * Adds two MTGoodsBean lists, liveItems and screenItems, to MTBaseLiveListBean.
 */
package com.peltevan.direct.business.pushflow.module;

import java.util.ArrayList;

public class MTUpGoodsBean extends MTBaseLiveListBean{

    public ArrayList<MTGoodsBean> liveItems;
    public ArrayList<MTGoodsBean> screenItems;
}
