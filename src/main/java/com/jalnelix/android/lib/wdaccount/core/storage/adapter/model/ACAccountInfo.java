/*
 * Holds a signed-in account's profile as four nested parts: client device, profile info, shop
 * binding and user phone. Each part is a plain holder of public strings. The outer class only
 * exposes getters and setters for the four parts. Everything implements Serializable, so the whole
 * tree can be stored with Java serialization, and each nested part must stay Serializable for that
 * to keep working.
 */
package com.jalnelix.android.lib.wdaccount.core.storage.adapter.model;

import java.io.Serializable;

/**
 * Any of the four parts may be null until its setter is called, and the setters accept null
 * without any check.
 */
public class ACAccountInfo implements Serializable {
    private ClientInfo clientInfo;
    private Info info;
    private ShopInfo shopInfo;
    private User user;

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static class ClientInfo implements Serializable {
        public String device;
    }

    /**
     * Profile fields are copied as plain strings, so values such as gender or birthday are kept in
     * whatever text form the caller supplies.
     */
    public static class Info implements Serializable {
        public String birthday;
        public String gender;
        public String headImgUrl;
        public String introduction;
        public String nickName;
        public String qqHeadImgUrl;
        public String qqNickName;
        public String shopID;
        public String shopLogo;
        public String shopName;
        public String userID;
        public String wxHeadImgUrl;
        public String wxNickName;
    }

    public static class ShopInfo implements Serializable {
        public String bind_wechat;
        public String user_wechat_name;
    }

    public static class User implements Serializable {
        public String code;
        public String phone;
    }
}
