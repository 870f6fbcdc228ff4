/*
 * A goods card, built as a BaseLiveListBean whose cardType is set to TYPE_ITEM on construction.
 * Prices and points are long values passed with 100.0 to PriceFormatter for display.
 * getPriceFormat picks which price is shown, and getOriginalPriceFormat gives a comparison price
 * only when a promotion or points price applies. getEndTimeFormat counts whole seconds left as
 * LiveCouponBean does.
 */
package com.peltevan.direct.business.lv.bean;

import com.peltevan.direct.library.librarybase.util.PriceFormatter;

public class LiveGoodsBean extends BaseLiveListBean {

    public String imgHead;
    public String itemId;
    public String itemName;
    public long maxPoint;
    public long maxPointPrice;
    public long maxPrice;
    public long maxPromotionPrice;
    public long minPoint;
    public long minPointPrice;
    public long minPrice;
    public long minPromotionPrice;
    public long point;
    public long pointPrice;
    public long price;
    public long promotionPrice;
    public int shopId;
    public int sold;
    public int status;
    public int stock;
    public long endTime;

    public LiveGoodsBean() {
        // Without this, cardType would stay 0, matching neither TYPE_COUPON nor TYPE_ITEM.
        cardType = BaseLiveListBean.TYPE_ITEM;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getEndTimeFormat() {
        long cTime = System.currentTimeMillis();
        // A past endTime gives 0; otherwise the millisecond gap is cut to whole seconds, so 2,500
        // ms left gives 2.
        if (cTime > getEndTime()) {
            return 0;
        }

        return (getEndTime() - cTime) / 1000;
    }

    public String getImgHead() {
        return imgHead;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public long getMaxPoint() {
        return maxPoint;
    }

    public long getMaxPointPrice() {
        return maxPointPrice;
    }

    public long getMaxPrice() {
        return maxPrice;
    }

    public long getMaxPromotionPrice() {
        return maxPromotionPrice;
    }

    public long getMinPoint() {
        return minPoint;
    }

    public long getMinPointPrice() {
        return minPointPrice;
    }

    public long getMinPrice() {
        return minPrice;
    }

    public long getMinPromotionPrice() {
        return minPromotionPrice;
    }

    public String getOriginalPriceFormat() {
        // Example: price 1999, maxPrice 2599, promotionPrice 1500 formats 2599, the larger of the
        // two; with promotionPrice 0 and point 0 the result is an empty string.
        if (getPromotionPrice() > 0 || isPoint()) {
            return PriceFormatter.format(Math.max(getPrice(), getMaxPrice()), 100.0);
        }

        return "";
    }

    public long getPoint() {
        return point;
    }

    public long getPointPrice() {
        return pointPrice;
    }

    public String getPointPriceFormat() {
        return PriceFormatter.format(getPointPrice(), 100.0);
    }

    public long getPrice() {
        return price;
    }

    public String getPriceFormat() {
        // A positive promotionPrice wins even when points apply. Example: promotionPrice 0, point
        // 50, pointPrice 990 formats 990; if point were also 0, price would be formatted instead.
        if (getPromotionPrice() > 0) {
            return PriceFormatter.format(getPromotionPrice(), 100.0);
        } else if (isPoint()) {
            return PriceFormatter.format(getPointPrice(), 100.0);
        } else {
            return PriceFormatter.format(getPrice(), 100.0);
        }
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public int getShopId() {
        return shopId;
    }

    public int getSold() {
        return sold;
    }

    public int getStatus() {
        return status;
    }

    public int getStock() {
        return stock;
    }

    public boolean isPoint() {
        // Any positive point counts; zero or a negative value does not.
        return getPoint() > 0;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImgHead(String imgHead) {
        this.imgHead = imgHead;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setMaxPoint(long maxPoint) {
        this.maxPoint = maxPoint;
    }

    public void setMaxPointPrice(long maxPointPrice) {
        this.maxPointPrice = maxPointPrice;
    }

    public void setMaxPrice(long maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMaxPromotionPrice(long maxPromotionPrice) {
        this.maxPromotionPrice = maxPromotionPrice;
    }

    public void setMinPoint(long minPoint) {
        this.minPoint = minPoint;
    }

    public void setMinPointPrice(long minPointPrice) {
        this.minPointPrice = minPointPrice;
    }

    public void setMinPrice(long minPrice) {
        this.minPrice = minPrice;
    }

    public void setMinPromotionPrice(long minPromotionPrice) {
        this.minPromotionPrice = minPromotionPrice;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public void setPointPrice(long pointPrice) {
        this.pointPrice = pointPrice;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setPromotionPrice(long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * Overload for int arguments. The value widens into the same long field that setPoint(long)
     * writes, so a call with an int argument picks this one with the same effect.
     */
    public void setPoint(int point) {
        this.point = point;
    }
}
