/*
 * Gathers one snapshot of a live room into a single serializable holder: goods and coupon lists,
 * shop and live info, an update state, a rank and two totals. It only stores what callers set. The
 * totals are separate ints that are never derived from the list sizes, so a list may hold fewer
 * entries than its total says.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing fields
 * alters it.
 */
public class MTAllBean implements Serializable {
    private List<MTGoodsBean> itemInfoList;
    private List<MTCouponBean> couponInfoList;
    private MTShopBean shopInfo;
    private MTVideoInfoBean liveInfo;
    private MTUpdateState liveUpdateState;
    /**
     * Set independently of itemInfoList; this class never checks the two against each other.
     */
    private int itemTotalAmount;
    /**
     * Set independently of couponInfoList, just as itemTotalAmount is for items.
     */
    private int couponTotalAmount;
    private MTLiveRank liveRank;

    public List<MTGoodsBean> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<MTGoodsBean> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public List<MTCouponBean> getCouponInfoList() {
        return couponInfoList;
    }

    public void setCouponInfoList(List<MTCouponBean> couponInfoList) {
        this.couponInfoList = couponInfoList;
    }

    public MTShopBean getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(MTShopBean shopInfo) {
        this.shopInfo = shopInfo;
    }

    public MTVideoInfoBean getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(MTVideoInfoBean liveInfo) {
        this.liveInfo = liveInfo;
    }

    public MTUpdateState getLiveUpdateState() {
        return liveUpdateState;
    }

    public void setLiveUpdateState(MTUpdateState liveUpdateState) {
        this.liveUpdateState = liveUpdateState;
    }

    public int getItemTotalAmount() {
        return itemTotalAmount;
    }

    public void setItemTotalAmount(int itemTotalAmount) {
        this.itemTotalAmount = itemTotalAmount;
    }

    public int getCouponTotalAmount() {
        return couponTotalAmount;
    }

    public void setCouponTotalAmount(int couponTotalAmount) {
        this.couponTotalAmount = couponTotalAmount;
    }

    public MTLiveRank getLiveRank() {
        return liveRank;
    }

    public void setLiveRank(MTLiveRank liveRank) {
        this.liveRank = liveRank;
    }
}
