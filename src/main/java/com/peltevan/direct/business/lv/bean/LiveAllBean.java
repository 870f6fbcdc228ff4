/*
 * Bundles the shop, coupon list, goods list and live info, with a LiveUpdateState of UPDATE_ALL or
 * UPDATE_ITEM_LIST. All fields start null and are read and written directly or through plain
 * accessors; setLiveInfo and setShopInfo take parameters named liveInfoBean and shopInfoBean.
 */
package com.peltevan.direct.business.lv.bean;

import java.io.Serializable;
import java.util.List;

public class LiveAllBean implements Serializable {

    /**
     * Null until set; when set it is one of the two enum values.
     */
    public LiveUpdateState liveUpdateState;
    public LiveShopBean shopInfo;
    public List<LiveCouponBean> couponInfoList;
    public List<LiveGoodsBean> itemInfoList;
    public LiveVideoInfoBean liveInfo;

    public List<LiveCouponBean> getCouponInfoList() {
        return couponInfoList;
    }

    public List<LiveGoodsBean> getItemInfoList() {
        return itemInfoList;
    }

    public LiveVideoInfoBean getLiveInfo() {
        return liveInfo;
    }

    public LiveUpdateState getLiveUpdateState() {
        return liveUpdateState;
    }

    public LiveShopBean getShopInfo() {
        return shopInfo;
    }

    public void setCouponInfoList(List<LiveCouponBean> couponInfoList) {
        this.couponInfoList = couponInfoList;
    }

    public void setItemInfoList(List<LiveGoodsBean> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public void setLiveInfo(LiveVideoInfoBean liveInfoBean) {
        this.liveInfo = liveInfoBean;
    }

    public void setLiveUpdateState(LiveUpdateState liveUpdateState) {
        this.liveUpdateState = liveUpdateState;
    }

    public void setShopInfo(LiveShopBean shopInfoBean) {
        this.shopInfo = shopInfoBean;
    }
}
