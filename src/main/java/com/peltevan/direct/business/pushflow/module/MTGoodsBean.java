/*
 * Models one product card in the live list. It extends the card base and stamps its type as an
 * item in the constructor. Prices, point amounts, stock and sales are held as raw longs. The
 * display methods choose among the min and single-price fields and pass the chosen value to
 * PriceFormatter with a factor of 100.0. getEndTimeFormat converts the promotion end into whole
 * seconds left. Only toString and the formatting helpers do more than store fields.
 */
package com.peltevan.direct.business.pushflow.module;

import com.peltevan.direct.library.librarybase.util.PriceFormatter;
import com.peltevan.direct.library.librarybase.util.TimeUtils;

/**
 * The base class is Serializable, so this class is too, and it inherits the public cardType field.
 */
public class MTGoodsBean extends MTBaseLiveListBean {

    private String explaining;

    private boolean jumpDetail;
    private String promotionTag; //营销标
    /**
     * A separate long from endTime; no method here reads it.
     */
    private long promotionExpire;
    private long liveId;

    public String getExplaining() {
        return explaining;
    }

    public void setExplaining(String explaining) {
        this.explaining = explaining;
    }


    public boolean isJumpDetail() {
        return jumpDetail;
    }

    public void setJumpDetail(boolean jumpDetail) {
        this.jumpDetail = jumpDetail;
    }

    public String getPromotionTag() {
        return promotionTag;
    }

    public void setPromotionTag(String promotionTag) {
        this.promotionTag = promotionTag;
    }

    public long getPromotionExpire() {
        return promotionExpire;
    }

    public void setPromotionExpire(long promotionExpire) {
        this.promotionExpire = promotionExpire;
    }

    public long getLiveId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    /**
     * Sets cardType to TYPE_ITEM (2), which lets list code tell product cards from coupon cards
     * without an instanceof check.
     */
    public MTGoodsBean() {
        this.cardType = MTBaseLiveListBean.TYPE_ITEM;
    }

    /**
     * These fields are declared after the constructor, but Java still runs their default
     * initialization before the constructor body, so they start as 0 or null.
     */
    private String itemId;//商品id
    private long shopId;//所属店铺id
    private String itemName;//商品名称
    private String imgHead;//商品主图
    private long price;//原价
    private long minPrice;//最小原价
    private long maxPrice;//最大原价
    private long promotionPrice;//促销后价格
    private long minPromotionPrice;//最小促销后原价
    private long maxPromotionPrice;//最大促销后原价
    private long pointPrice;//积分抵扣金额
    private long point;// 积分抵扣数量
    private long minPoint; // 最小积分抵扣数量
    private long minPointPrice; // 最小积分抵扣金额
    private long maxPoint; // 最大积分抵扣数量
    private long maxPointPrice; // 最大积分抵扣金额
    private long sold;//已售个数
    private long stock;//库存
    /**
     * A raw int with no helper that interprets it, unlike the coupon status.
     */
    private int status;
    private long endTime;//营销活动结束时间
    private String operate;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getImgHead() {
        return imgHead;
    }

    public void setImgHead(String imgHead) {
        this.imgHead = imgHead;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(long minPrice) {
        this.minPrice = minPrice;
    }

    public long getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(long maxPrice) {
        this.maxPrice = maxPrice;
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public long getMinPromotionPrice() {
        return minPromotionPrice;
    }

    public void setMinPromotionPrice(long minPromotionPrice) {
        this.minPromotionPrice = minPromotionPrice;
    }

    public long getMaxPromotionPrice() {
        return maxPromotionPrice;
    }

    public void setMaxPromotionPrice(long maxPromotionPrice) {
        this.maxPromotionPrice = maxPromotionPrice;
    }

    public long getPointPrice() {
        return pointPrice;
    }

    public void setPointPrice(long pointPrice) {
        this.pointPrice = pointPrice;
    }

    public long getPoint() {
        return point;
    }

    public long getMinPoint() {
        return minPoint;
    }

    public void setMinPoint(long minPoint) {
        this.minPoint = minPoint;
    }

    public long getMinPointPrice() {
        return minPointPrice;
    }

    public void setMinPointPrice(long minPointPrice) {
        this.minPointPrice = minPointPrice;
    }

    public long getMaxPoint() {
        return maxPoint;
    }

    public void setMaxPoint(long maxPoint) {
        this.maxPoint = maxPoint;
    }

    public long getMaxPointPrice() {
        return maxPointPrice;
    }

    public void setMaxPointPrice(long maxPointPrice) {
        this.maxPointPrice = maxPointPrice;
    }

    public long getSold() {
        return sold;
    }

    public void setSold(long sold) {
        this.sold = sold;
    }

    public long getStock() {
        return stock;
    }

    public void setStock(long stock) {
        this.stock = stock;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isPoint() {
        // Tests only the single point field. A product with minPoint or maxPoint set but point 0
        // reports false.
        return getPoint() > 0;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public long getEndTimeFormat() {
        // As in the coupon model, this returns 0 at or past endTime and truncated seconds
        // otherwise, e.g. 59,400 ms left gives 59.
        long nowTime = TimeUtils.currentTimeMillis();
        if (nowTime > getEndTime()) {
            return 0;
        } else {
            return (getEndTime() - nowTime) / 1000;
        }
    }

    public String getPromotionPriceFormat() {
        // Tries minPromotionPrice first, then promotionPrice, then the original price. For
        // example, min 0 and promotion 1990 formats 1990, while both at 0 falls through to the
        // original price. Negative values also count as absent.
        if (minPromotionPrice > 0 || promotionPrice > 0) {
            return PriceFormatter.format(minPromotionPrice > 0 ? minPromotionPrice : promotionPrice, 100.0);
        }
        return getOriginalPriceMinFormat();
    }

    public String getOriginalPriceMinFormat() {
        // Uses minPrice when it is positive and otherwise price, even when price is 0, so this
        // always returns formatted text.
        return PriceFormatter.format(minPrice > 0 ? minPrice : price, 100.0);
    }


    public String getPointPriceFormat() {
        // Formats pointPrice with no positivity check; callers can gate on isPoint first.
        return PriceFormatter.format(getPointPrice(), 100.0);
    }

    @Override
    public String toString() {
        // Logs under the label LiveGoodsBean. It leaves out cardType, explaining, jumpDetail, the
        // promotion tag and expiry, liveId and operate.
        return "LiveGoodsBean{" +
                "itemId='" + itemId + '\'' +
                ", shopId=" + shopId +
                ", itemName='" + itemName + '\'' +
                ", imgHead='" + imgHead + '\'' +
                ", price=" + price +
                ", minPrice=" + minPrice +
                ", maxPrice=" + maxPrice +
                ", promotionPrice=" + promotionPrice +
                ", minPromotionPrice=" + minPromotionPrice +
                ", maxPromotionPrice=" + maxPromotionPrice +
                ", pointPrice=" + pointPrice +
                ", point=" + point +
                ", minPoint=" + minPoint +
                ", minPointPrice=" + minPointPrice +
                ", maxPoint=" + maxPoint +
                ", maxPointPrice=" + maxPointPrice +
                ", sold=" + sold +
                ", stock=" + stock +
                ", status=" + status +
                ", endTime=" + endTime +
                '}';
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }
}
