/*
 * Serializable gift record holding identity, display, price, tier and effect-video data, plus
 * predicates that classify the gift. The classifiers combine the numeric giftType with the tier,
 * read through getNormalizedTier, so a raw tier string never decides anything directly.
 * shouldDownloadVideo builds on isLargeEffectEligible, which builds on isPaidGift and
 * isSmallEffectOnlyGift. Changing a type code or the tier normalisation therefore shifts every
 * effect and download decision together.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 * The gift object entity.
 * </pre>
 */
public class MTGiftBean implements Serializable {

    /**
     * Codes compared against giftType; the paid checks accept both 3 and 4, and the member-effect
     * code 2 bypasses tier checks entirely.
     */
    public static final int TYPE_V_COIN = 1;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_MEMBER_EFFECT = 2;
    public static final int TYPE_PAID = 3;
    public static final int TYPE_PAID_MEMBER = 4;

    /**
     * Uppercase tier codes; TIER_OLD is lowercase and serves as the fallback for any unrecognised
     * tier.
     */
    public static final String TIER_S = "S";
    public static final String TIER_A = "A";
    public static final String TIER_B = "B";
    public static final String TIER_C = "C";
    public static final String TIER_D = "D";
    public static final String TIER_OLD = "old";

    private String currency;
    private int unitPrice;
    private String displayPrice;
    private String tier;
    private int sortOrder;
    private boolean eligible;
    /**
     * Nested gifts of this same type; no method in this class reads it.
     */
    private List<MTGiftBean> subGiftList;

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    /**
     * 父礼物ID
     */
    public String getParentGiftId() {
        return parentGiftId;
    }

    public void setParentGiftId(String parentGiftId) {
        this.parentGiftId = parentGiftId;
    }

    /**
     * 礼物ID
     */
    private String giftId;

    /**
     * 父礼物ID
     */
    private String parentGiftId;

    /**
     * 礼物名称
     */
    private String giftName;

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    /**
     * 礼物图标
     */
    private String giftImage;

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    /**
     * 礼物 Type
     */
    private int giftType;

    public String getGiftVideoUrl() {
        return giftVideoUrl;
    }

    public void setGiftVideoUrl(String giftVideoUrl) {
        this.giftVideoUrl = giftVideoUrl;
    }

    /**
     * 礼物 Video
     */
    private String giftVideoUrl;

    public long getTotalSendCount() {
        return totalSendCount;
    }

    public void setTotalSendCount(long totalSendCount) {
        this.totalSendCount = totalSendCount;
    }

    /**
     * 礼物 发送数量
     */
    private long totalSendCount;

    public int getUserRemainCount() {
        return userRemainCount;
    }

    public void setUserRemainCount(int userRemainCount) {
        this.userRemainCount = userRemainCount;
    }

    /**
     * 礼物 用户剩余数量
     */
    private int userRemainCount;

    public int getGiftVideoLength() {
        return giftVideoLength;
    }

    public void setGiftVideoLength(int giftVideoLength) {
        this.giftVideoLength = giftVideoLength;
    }

    public int getGiftVideoHeight() {
        return giftVideoHeight;
    }

    public void setGiftVideoHeight(int giftVideoHeight) {
        this.giftVideoHeight = giftVideoHeight;
    }

    public int getGiftVideoWidth() {
        return giftVideoWidth;
    }

    public void setGiftVideoWidth(int giftVideoWidth) {
        this.giftVideoWidth = giftVideoWidth;
    }

    /**
     * 礼物 Width
     */
    private int giftVideoWidth;

    /**
     * 礼物 Height
     */
    private int giftVideoHeight;

    /**
     * 礼物 Length
     */
    private int giftVideoLength;

    /**
     * 本地视频文件路径
     **/
    private String localVideoPath;

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public List<MTGiftBean> getSubGiftList() {
        return subGiftList;
    }

    public void setSubGiftList(List<MTGiftBean> subGiftList) {
        this.subGiftList = subGiftList;
    }

    /**
     * Trims and uppercases with Locale.US so locale-specific case rules cannot change the letters.
     * Null, blank or unknown values fall back to "old". For example " a " gives "A", "E" gives
     * "old", and "old" becomes "OLD", which is not in the set, so it also returns "old".
     */
    public String getNormalizedTier() {
        if (tier == null || tier.trim().length() == 0) return TIER_OLD;
        String t = tier.trim().toUpperCase(Locale.US);
        if (TIER_S.equals(t) || TIER_A.equals(t) || TIER_B.equals(t) || TIER_C.equals(t) || TIER_D.equals(t)) return t;
        return TIER_OLD;
    }

    /**
     * Only codes 3 and 4 count as paid; every tier-based predicate below first passes through this
     * check.
     */
    public boolean isPaidGift() {
        return giftType == TYPE_PAID || giftType == TYPE_PAID_MEMBER;
    }

    public boolean isVCoinGift() {
        return giftType == TYPE_V_COIN;
    }

    /**
     * True only for paid gifts in tier S, A or B; tiers C, D and old return false.
     */
    public boolean isHighTierPaidGift() {
        if (!isPaidGift()) return false;
        String t = getNormalizedTier();
        return TIER_S.equals(t) || TIER_A.equals(t) || TIER_B.equals(t);
    }

    /**
     * Paid gifts in tier D, where lowercase "d" also matches after normalisation;
     * isLargeEffectEligible rejects these.
     */
    public boolean isSmallEffectOnlyGift() {
        return isPaidGift() && TIER_D.equals(getNormalizedTier());
    }

    public boolean isFullScreenLargeEffect() {
        return isPaidGift() && TIER_S.equals(getNormalizedTier());
    }

    /**
     * Type 2 is always eligible. Paid gifts qualify in every tier except D, so S, A, B, C and old
     * pass, and all other types fail. For example, giftType 3 with tier "d" is small-effect-only,
     * so this returns false.
     */
    public boolean isLargeEffectEligible() {
        if (giftType == TYPE_MEMBER_EFFECT) return true;
        if (!isPaidGift() || isSmallEffectOnlyGift()) return false;
        return true;
    }

    /**
     * 会员特效礼物，以及 old 档或 C 档的付费礼物可参与大礼物合并。
     */
    public boolean canMergeLargeEffect() {
        // Type 2 returns before any tier lookup, so its tier is ignored. Paid S, A and B gifts are
        // large-effect eligible here but cannot merge.
        if (giftType == TYPE_MEMBER_EFFECT) return true;
        if (!isPaidGift()) return false;
        String t = getNormalizedTier();
        return TIER_OLD.equals(t) || TIER_C.equals(t);
    }

    /**
     * A null or empty URL skips the download whatever the tier. For example, giftType 4 with tier
     * "C" and a non-empty URL returns true.
     */
    public boolean shouldDownloadVideo() {
        return giftVideoUrl != null && giftVideoUrl.length() > 0 && isLargeEffectEligible();
    }
}
