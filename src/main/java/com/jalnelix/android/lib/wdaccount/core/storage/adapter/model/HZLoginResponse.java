/*
 * Maps a login response body onto fields through fastjson. JSON key "info" fills the raw string
 * rawInfo, "infoClass" fills the parsed UserInfo, and "infoMap" fills a string map. The remaining
 * fields bind by name. Each returned cookie is a UserCookies entry that can render itself as a
 * Set-Cookie-style header string, with either a Max-Age attribute or an Expires date one second in
 * the past.
 */
package com.jalnelix.android.lib.wdaccount.core.storage.adapter.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HZLoginResponse implements Serializable {
    /**
     * The JSON key "info" maps to rawInfo, not to the field named info, so renaming either
     * annotation changes which field receives the data.
     */
    @JSONField(name = "infoMap")
    public HashMap<String, String> infoMap;
    @JSONField(name = "info")
    public String rawInfo;
    @JSONField(name = "infoClass")
    public UserInfo info;
    public String    refreshToken;
    public String    sellerId;
    public String    token;
    public UserPhoneUserInfo user;
    public String    userId;
    public String    uss;
    public String    session;

    public ArrayList<UserCookies> cookie;

    /**
     * infoMap, rawInfo and session are not included in this text.
     */
    @Override
    public String toString() {
        return "HZLoginResponse{" +
                "info=" + info +
                ", refreshToken='" + refreshToken + '\'' +
                ", sellerId='" + sellerId + '\'' +
                ", token='" + token + '\'' +
                ", user=" + user +
                ", userId='" + userId + '\'' +
                ", uss='" + uss + '\'' +
                ", cookie=" + cookie +
                '}';
    }

    public static class UserInfo implements Serializable {
        public String birthday;
        public String gender;
        public String headImgUrl;
        public String introduction;
        public String nickName;
        public String qqHeadImgUrl;
        public String qqNickName;

        public String sellerId;
        public String shopName;
        public String userId;
        public String shopLogo;
        public String wxHeadImgUrl;
        public String wxNickName;
    }

    public static class UserPhoneUserInfo implements Serializable {
        public String code;
        public String phone;
    }

    public static class UserCookies implements Serializable {
        public String  domain;
        public boolean httpOnly;
        public int     maxAge;
        public String  name;
        public String  path;
        public boolean secure;
        public String  value;
        public int     version;


        /**
         * Builds a header-style line in a fixed order: name=value, Domain, Path, then either
         * Max-Age or Expires, then Secure, HttpOnly and Version. For example, name a, value b,
         * domain .x.com, path /, maxAge 3600, secure false, httpOnly true and version 0 give "a=b;
         * Domain=.x.com; Path=/; Max-Age=3600; HttpOnly; Version=0".
         */
        public String getCookie(boolean ignoreExpires){
            String cookie = name + "=" + value + "; Domain=" + domain
                    + "; Path=" + path;
            // When ignoreExpires is true, Max-Age is replaced by an Expires date computed with -1,
            // which is one second before now.
            if(!ignoreExpires)
                cookie += "; Max-Age=" + String.valueOf(maxAge);
            else
                cookie += "; Expires=" + getExpires(-1);

            if(secure)
                cookie += "; Secure";
            if(httpOnly)
                cookie += "; HttpOnly";
            if(!TextUtils.isEmpty(String.valueOf(version)))
                cookie += "; Version=" + String.valueOf(version);
            return cookie;
        }

        /**
         * Takes an offset in seconds from now. expires * 1000 is int arithmetic, so the offset
         * must stay within about ±2,147,483 seconds to avoid overflow.
         */
        public String getExpires(int expires) {
            // Locale.US keeps day and month names in English whatever the device locale. The zone
            // comes from the formatter's default time zone.
            DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            // Convert seconds to milliseconds
            long millis = System.currentTimeMillis() + (expires * 1000);
            return dateFormat.format(new Date(millis));
        }

        @Override
        public String toString() {
            return "UserCookies{" +
                    "domain='" + domain + '\'' +
                    ", httpOnly=" + httpOnly +
                    ", maxAge=" + maxAge +
                    ", name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    ", secure=" + secure +
                    ", value='" + value + '\'' +
                    ", version=" + version +
                    '}';
        }
    }
}
