/*
 * Holds one login session's credentials, registration flags and profile link as a Serializable
 * bean. Every field is a plain getter/setter pair except the expiry. For the expiry, the setter
 * takes a relative lifetime in seconds and stores an absolute epoch-seconds deadline, and the
 * getter converts that deadline back into the seconds still remaining. The mobile-side account
 * details are kept in a nested ACAccountInfo, which must also stay Serializable for this object to
 * serialize.
 */
package com.jalnelix.android.lib.wdaccount.core.storage.adapter.model;

import java.io.Serializable;

public class BJLoginInfo implements Serializable {
    private String bid;
    private String code;
    private String cookie;
    /**
     * Absolute expiry in epoch seconds, not a duration; it is 0 until setExpire is called.
     */
    private long expire;
    private String password;
    private String phone;
    private String qqRegisted;
    private String refreshToken;
    private String registed;
    private String shopId;
    private String sid;
    private String token;
    private String touTiaoRegisted;
    private String userId;
    private int userType;
    private String uss;
    private String wechatRegisted;
    private String wxBindCheckInfo;
    private String wxNickName;

    // 保存移动端AC相关数据
    private ACAccountInfo acAccountInfo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Deprecated
    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Returns the seconds left, which becomes negative once the deadline has passed. For example,
     * with expire 1,007,200 and the clock at 1,003,600 s, it returns 3,600. If the expiry was
     * never set, it returns minus the current epoch seconds. Calling setExpire(getExpire())
     * reproduces the same deadline, so bean-style copies keep it.
     */
    public long getExpire() {
        return expire - System.currentTimeMillis() / 1000;
    }

    /**
     * For example, setExpire(7200) while the clock reads 1,000,000 s stores 1,007,200.
     */
    public void setExpire(long expireIn) {
        // 换算一下，存储具体的过期时间
        this.expire = expireIn + System.currentTimeMillis() / 1000;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Deprecated
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUss() {
        return uss;
    }

    public void setUss(String uss) {
        this.uss = uss;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQqRegisted() {
        return qqRegisted;
    }

    public void setQqRegisted(String qqRegisted) {
        this.qqRegisted = qqRegisted;
    }

    public String getRegisted() {
        return registed;
    }

    public void setRegisted(String registed) {
        this.registed = registed;
    }

    public String getTouTiaoRegisted() {
        return touTiaoRegisted;
    }

    public void setTouTiaoRegisted(String touTiaoRegisted) {
        this.touTiaoRegisted = touTiaoRegisted;
    }

    public String getWechatRegisted() {
        return wechatRegisted;
    }

    public void setWechatRegisted(String wechatRegisted) {
        this.wechatRegisted = wechatRegisted;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }

    public String getWxBindCheckInfo() {
        return wxBindCheckInfo;
    }

    public void setWxBindCheckInfo(String wxBindCheckInfo) {
        this.wxBindCheckInfo = wxBindCheckInfo;
    }

    public ACAccountInfo getAcAccountInfo() {
        return acAccountInfo;
    }

    public void setAcAccountInfo(ACAccountInfo acAccountInfo) {
        this.acAccountInfo = acAccountInfo;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * userType is an int, so 0 is both the default and indistinguishable from an explicit 0.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }
}
