/*
 * Holds one assistance list entry as a serializable bean of plain getters and setters, with no
 * logic of its own.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

/**
 * One row of the assistance list: rank, the inviter and how many they invited.
 */
public class MTAssistanceItem implements Serializable {
    /**
     * The rank is kept as the text it arrived as, not parsed to a number.
     */
    private String rank;
    private String headImg;
    private String userName;
    private String phone;
    /**
     * The invite count is a long and reads 0 until set.
     */
    private long invited;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getInvited() {
        return invited;
    }

    public void setInvited(long invited) {
        this.invited = invited;
    }
}
