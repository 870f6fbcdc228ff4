/*
 * Holds a shop's profile and counters: names, images and note, city and nation, grade and credit
 * values, sales and customer counts, the followed flag and a list of sayingAuthors. Every field is
 * public with a plain getter and setter and no checks, so ints default to 0 and strings and the
 * list to null when a field is never set.
 */
package com.peltevan.direct.business.lv.bean;

import java.io.Serializable;
import java.util.List;

public class LiveShopBean implements Serializable {
    public int collectedNum;
    /**
     * Read through isFollowed rather than a get-style getter.
     */
    public boolean followed;
    public int itemCount;
    public String nation;
    /**
     * Spelled nikename here and in getNikename and setNikename, so callers must use that spelling.
     */
    public String nikename;
    public int payBuyCnt;
    /**
     * Kept as a String, so it is not parsed or range-checked here.
     */
    public String rebuyRate;
    public int regularCustomerNum;
    /**
     * Null unless set; getSayingAuthors returns the stored reference itself.
     */
    public List<String> sayingAuthors;
    public String shopCity;
    public int shopCreditNum;
    public int shopCreditType;
    public int shopGrade;
    /**
     * A String here, while LiveCouponBean and LiveGoodsBean keep shopId as an int, so comparing
     * them needs a conversion.
     */
    public String shopId;
    public String shopImg;
    public String shopLogo;
    public String shopName;
    public String shopNote;
    /**
     * soldout and soldout30 are separate ints, and nothing here keeps them consistent with each
     * other.
     */
    public int soldout;
    public int soldout30;

    public int getCollectedNum() {
        return collectedNum;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getNation() {
        return nation;
    }

    public String getNikename() {
        return nikename;
    }

    public int getPayBuyCnt() {
        return payBuyCnt;
    }

    public String getRebuyRate() {
        return rebuyRate;
    }

    public int getRegularCustomerNum() {
        return regularCustomerNum;
    }

    public List<String> getSayingAuthors() {
        return sayingAuthors;
    }

    public String getShopCity() {
        return shopCity;
    }

    public int getShopCreditNum() {
        return shopCreditNum;
    }

    public int getShopCreditType() {
        return shopCreditType;
    }

    public int getShopGrade() {
        return shopGrade;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopImg() {
        return shopImg;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopNote() {
        return shopNote;
    }

    public int getSoldout() {
        return soldout;
    }

    public int getSoldout30() {
        return soldout30;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setCollectedNum(int collectedNum) {
        this.collectedNum = collectedNum;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public void setPayBuyCnt(int payBuyCnt) {
        this.payBuyCnt = payBuyCnt;
    }

    public void setRebuyRate(String rebuyRate) {
        this.rebuyRate = rebuyRate;
    }

    public void setRegularCustomerNum(int regularCustomerNum) {
        this.regularCustomerNum = regularCustomerNum;
    }

    public void setSayingAuthors(List<String> sayingAuthors) {
        this.sayingAuthors = sayingAuthors;
    }

    public void setShopCity(String shopCity) {
        this.shopCity = shopCity;
    }

    public void setShopCreditNum(int shopCreditNum) {
        this.shopCreditNum = shopCreditNum;
    }

    public void setShopCreditType(int shopCreditType) {
        this.shopCreditType = shopCreditType;
    }

    public void setShopGrade(int shopGrade) {
        this.shopGrade = shopGrade;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopNote(String shopNote) {
        this.shopNote = shopNote;
    }

    public void setSoldout(int soldout) {
        this.soldout = soldout;
    }

    public void setSoldout30(int soldout30) {
        this.soldout30 = soldout30;
    }
}
