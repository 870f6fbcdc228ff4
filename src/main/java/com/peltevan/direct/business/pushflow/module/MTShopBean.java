/*
 * Carries a shop's profile and counters as one serializable bean: identity and display text,
 * credit and grade ints, sales and customer counts, whether the shop is followed, and a list of
 * author names. Every accessor stores or returns its field directly, with no validation or
 * defaults. Until set, the strings and the list stay null, the ints stay 0 and followed stays
 * false.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

public class MTShopBean implements Serializable{

    /**
     * Defaults to false until setFollowed is called, so an unfilled bean reads as not followed.
     */
    private boolean followed;
    private String shopId;
    private String shopName;
    private String shopLogo;
    private String shopImg;
    private String shopNote;
    /**
     * Kept as text rather than a number, so callers format or parse it themselves.
     */
    private String rebuyRate;
    private String shopCity;
    private String nation;
    private String nikename;
    /**
     * Credit type and credit number are separate ints; nothing here ties one to the other.
     */
    private int shopCreditType;
    private int shopCreditNum;
    private int shopGrade;
    private int soldout;
    /**
     * A separate counter from soldout; the two are set independently and never reconciled here.
     */
    private int soldout30;
    private int itemCount;
    private int payBuyCnt;
    private int regularCustomerNum;
    private int collectedNum;
    /**
     * Stored and returned as the same List reference, so edits made by a caller change this bean.
     */
    private List<String> sayingAuthors;

    public boolean isFollowed() {
        return followed;
    }

    /**
     * The parameter name differs from the field, but the value is stored in followed unchanged.
     */
    public void setFollowed(boolean modelResult) {
        this.followed = modelResult;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getShopImg() {
        return shopImg;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }

    public String getShopNote() {
        return shopNote;
    }

    public void setShopNote(String shopNote) {
        this.shopNote = shopNote;
    }

    public String getRebuyRate() {
        return rebuyRate;
    }

    public void setRebuyRate(String rebuyRate) {
        this.rebuyRate = rebuyRate;
    }

    public String getShopCity() {
        return shopCity;
    }

    public void setShopCity(String shopCity) {
        this.shopCity = shopCity;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public int getShopCreditType() {
        return shopCreditType;
    }

    public void setShopCreditType(int shopCreditType) {
        this.shopCreditType = shopCreditType;
    }

    public int getShopCreditNum() {
        return shopCreditNum;
    }

    public void setShopCreditNum(int shopCreditNum) {
        this.shopCreditNum = shopCreditNum;
    }

    public int getShopGrade() {
        return shopGrade;
    }

    public void setShopGrade(int shopGrade) {
        this.shopGrade = shopGrade;
    }

    public int getSoldout() {
        return soldout;
    }

    public void setSoldout(int soldout) {
        this.soldout = soldout;
    }

    public int getSoldout30() {
        return soldout30;
    }

    public void setSoldout30(int soldout30) {
        this.soldout30 = soldout30;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getPayBuyCnt() {
        return payBuyCnt;
    }

    public void setPayBuyCnt(int payBuyCnt) {
        this.payBuyCnt = payBuyCnt;
    }

    public int getRegularCustomerNum() {
        return regularCustomerNum;
    }

    public void setRegularCustomerNum(int regularCustomerNum) {
        this.regularCustomerNum = regularCustomerNum;
    }

    public int getCollectedNum() {
        return collectedNum;
    }

    /**
     * As with setFollowed, the differently named parameter is written straight into collectedNum.
     */
    public void setCollectedNum(int modelResult) {
        this.collectedNum = modelResult;
    }

    public List<String> getSayingAuthors() {
        return sayingAuthors;
    }

    public void setSayingAuthors(List<String> sayingAuthors) {
        this.sayingAuthors = sayingAuthors;
    }
}
