/*
 * A mutable Serializable bean: each field is private with a plain getter and setter that neither
 * checks nor copies values. It can be filled by a JSON converter through its accessors or stored
 * by Java serialization. Unset fields stay null, 0 or false.
 */
package com.jalnelix.android.lib.wdaccount.core.model;

import java.io.Serializable;

/**
 * The login state kept by the account library: user, shop, tokens and the login cookies (a JSON array).
 */
public class ACLoginInfo implements Serializable {
    private String uid;
    private String sid;
    private String duid;
    private String phone;
    private String countryCode;
    private String loginToken;
    private String refreshToken;
    /**
     * Kept as one string. Turning it into individual cookies is left to whoever reads it.
     */
    private String cookie;
    private String nickname;
    private String headurl;
    /**
     * Stored as given; no range is checked here.
     */
    private int userType;
    /**
     * Its accessors are getIsBindWechat and setIsBindWechat, so bean-style converters that derive
     * names from accessors see the property as isBindWechat.
     */
    private boolean isBindWechat;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getDuid() {
        return duid;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean getIsBindWechat() {
        return isBindWechat;
    }

    public void setIsBindWechat(boolean isBindWechat) {
        this.isBindWechat = isBindWechat;
    }
}
