/*
 * Models one coupon: ids, flags, threshold and discount amounts, a validity window, a status code
 * and tab labels. Amounts are turned into text through PriceFormatter with a factor of 100.0. The
 * end time is turned into whole seconds left, measured against TimeUtils.currentTimeMillis. The
 * status code decides both couldFetch and checkStatusText, and checkStatusText also shows a toast
 * to the user for the blocked states.
 */
package com.peltevan.direct.business.pushflow.module;

import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.util.PriceFormatter;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.librarybase.util.TimeUtils;

import java.io.Serializable;
import java.util.List;

public class MTCouponBean implements Serializable {

    private int alreadyFetchedCount; //已领取次数

    private int couponId; //优惠券id

    private int cpnShopOnly; //是否店铺券
    /**
     * Compared in milliseconds with TimeUtils.currentTimeMillis in getEndTimeFormat.
     */
    private long endTime;
    /**
     * The threshold amount, formatted by getFullFormat with the same 100.0 factor as reduce.
     */
    private int full;

    /**
     * Int flags, stored as given without any boolean conversion.
     */
    private int isAppOnly; //是否为app领券

    private int isNewCustomerOnly; //是否仅限新用户

    private int nonThreshold; //无门槛
    private boolean random;
    private int reduce;
    private int shopId;
    private long startTime;
    private int status; //0 可领取, 1 和0等价,代表可领取 2已抢光 3未开始 4已过期

    private String type; //优惠券类型
    private String typeName; //优惠券名称
    private List<String> couponTab;

    public int getAlreadyFetchedCount() {
        return alreadyFetchedCount;
    }

    public void setAlreadyFetchedCount(int alreadyFetchedCount) {
        this.alreadyFetchedCount = alreadyFetchedCount;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getCpnShopOnly() {
        return cpnShopOnly;
    }

    public void setCpnShopOnly(int cpnShopOnly) {
        this.cpnShopOnly = cpnShopOnly;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getFull() {
        return full;
    }

    public void setFull(int full) {
        this.full = full;
    }

    public int getIsAppOnly() {
        return isAppOnly;
    }

    public void setIsAppOnly(int isAppOnly) {
        this.isAppOnly = isAppOnly;
    }

    public int getIsNewCustomerOnly() {
        return isNewCustomerOnly;
    }

    public void setIsNewCustomerOnly(int isNewCustomerOnly) {
        this.isNewCustomerOnly = isNewCustomerOnly;
    }

    public int getNonThreshold() {
        return nonThreshold;
    }

    public void setNonThreshold(int nonThreshold) {
        this.nonThreshold = nonThreshold;
    }

    public boolean isRandom() {
        return random;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }

    public int getReduce() {
        return reduce;
    }

    public void setReduce(int reduce) {
        this.reduce = reduce;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<String> getCouponTab() {
        return couponTab;
    }

    public void setCouponTab(List<String> couponTab) {
        this.couponTab = couponTab;
    }

    public String getReduceFormat() {
        // Passes the raw int and the factor 100.0 to PriceFormatter, so any change to the amount's
        // unit must change the factor too.
        return PriceFormatter.format(getReduce(), 100.0);
    }

    public String getFullFormat() {
        return PriceFormatter.format(getFull(), 100.0);
    }

    public long getEndTimeFormat() {
        // Read once, so the comparison and the subtraction use the same instant.
        long nowTime = TimeUtils.currentTimeMillis();
        // At or past the end time this yields 0. Otherwise the millisecond gap is divided by 1000
        // and truncated, e.g. 10,999 ms left gives 10.
        if (nowTime > getEndTime()) {
            return 0;
        } else {
            return (getEndTime() - nowTime)/1000;
        }
    }

    public boolean couldFetch() {
        // Only codes 0 and 1 can be fetched; 2, 3, 4 and any unknown code give false.
        return getStatus() == 0 || getStatus() == 1;
    }

    /**
     * Returns the same answer as couldFetch. The difference is that codes 3, 2 and 4 each show a
     * toast through the app-wide context first. An unknown code returns false with no toast.
     */
    public boolean checkStatusText() {
        if (getStatus() == 3) {
            ToastUtil.show(WDLiveApp.WDLiveAppContext, "未开始");
            return false;
        } else if (getStatus() == 2) {
            ToastUtil.show(WDLiveApp.WDLiveAppContext, "已抢光");
            return false;
        } else if (getStatus() == 4) {
            ToastUtil.show(WDLiveApp.WDLiveAppContext, "已过期");
            return false;
        } else {
            return getStatus() == 0 || getStatus() == 1;
        }
    }
}
