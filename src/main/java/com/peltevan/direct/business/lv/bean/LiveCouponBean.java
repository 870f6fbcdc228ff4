/*
 * A coupon with its amounts, time window and a numeric status. checkStatusText and couldFetch both
 * treat status 0 and 1 as fetchable, and checkStatusText also shows a toast through the app's
 * static context for statuses 3, 2 and 4. full and reduce are ints passed with 100.0 to
 * PriceFormatter for display, and getEndTimeFormat turns endTime into whole seconds left.
 */
package com.peltevan.direct.business.lv.bean;

import com.peltevan.direct.library.librarybase.util.PriceFormatter;
import com.peltevan.direct.library.librarybase.util.ToastUtil;

import com.peltevan.direct.application.WDLiveApp;

import java.io.Serializable;
import java.util.List;

public class LiveCouponBean implements Serializable {

    public int alreadyFetchedCount;
    public int couponId;
    public int cpnShopOnly;
    public long endTime;
    public int full;
    public int isAppOnly;
    public int isNewCustomerOnly;
    public int nonThreshold;
    public boolean random;
    public int reduce;
    public int shopId;
    public long startTime;
    /**
     * Read by both checkStatusText and couldFetch; 0 and 1 are the only values either treats as
     * fetchable.
     */
    public int status;
    public String type;
    public String typeName;
    public List<String> couponTab;

    /**
     * Status 3 shows 未开始 (not started), 2 shows 已抢光 (all taken) and 4 shows 已过期 (expired), each
     * returning false; 0 or 1 return true with no toast, and any other value returns false with no
     * toast.
     */
    public boolean checkStatusText () {
        if (getStatus() == 3) {
            ToastUtil.show(WDLiveApp.WDLiveAppContext,"未开始");
            return false;
        } else if (getStatus() == 2) {
            ToastUtil.show(WDLiveApp.WDLiveAppContext,"已抢光");
            return false;
        }else if (getStatus() == 4) {
            ToastUtil.show(WDLiveApp.WDLiveAppContext,"已过期");
            return false;
        }
        return getStatus() == 0 || getStatus() == 1;
    }

    /**
     * Same test as the last line of checkStatusText but with no toast, so it can be called without
     * showing anything.
     */
    public boolean couldFetch() {
        return getStatus() == 0 || getStatus() == 1;
    }

    public int getAlreadyFetchedCount() {
        return alreadyFetchedCount;
    }

    public int getCouponId() {
        return couponId;
    }

    public List<String> getCouponTab() {
        return couponTab;
    }

    public int getCpnShopOnly() {
        return cpnShopOnly;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * endTime is compared with System.currentTimeMillis, so it is in epoch milliseconds. A past
     * end gives 0; otherwise integer division drops the remainder, so 10,999 ms left gives 10 and
     * under one second gives 0.
     */
    public long getEndTimeFormat() {
        long cTime = System.currentTimeMillis();
        if (cTime > getEndTime()) {
            return 0;
        }

        return (getEndTime() - cTime) / 1000;
    }

    public int getFull() {
        return full;
    }

    public String getFullFormat() {
        return PriceFormatter.format(getFull(), 100.0);
    }

    public int getIsAppOnly() {
        return isAppOnly;
    }

    public int getIsNewCustomerOnly() {
        return isNewCustomerOnly;
    }

    public int getNonThreshold() {
        return nonThreshold;
    }

    public int getReduce() {
        return reduce;
    }

    public String getReduceFormat() {
        return PriceFormatter.format(getReduce(), 100.0);
    }

    public int getShopId() {
        return shopId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isRandom() {
        return random;
    }

    public void setAlreadyFetchedCount(int alreadyFetchedCount) {
        this.alreadyFetchedCount = alreadyFetchedCount;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setCouponTab(List<String> couponTab) {
        this.couponTab = couponTab;
    }

    public void setCpnShopOnly(int cpnShopOnly) {
        this.cpnShopOnly = cpnShopOnly;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFull(int full) {
        this.full = full;
    }

    public void setIsAppOnly(int isAppOnly) {
        this.isAppOnly = isAppOnly;
    }

    public void setIsNewCustomerOnly(int isNewCustomerOnly) {
        this.isNewCustomerOnly = isNewCustomerOnly;
    }

    public void setNonThreshold(int nonThreshold) {
        this.nonThreshold = nonThreshold;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }

    public void setReduce(int reduce) {
        this.reduce = reduce;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
