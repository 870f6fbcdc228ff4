/*
 * Holds the account's profile fields through plain getters and setters. postResolve parses the
 * same JSON a second time with the shared converter of ACJsonConvertManager and passes that new
 * object to ACDataManager.saveAccountInfo, so the stored object is a separate one, not the
 * instance whose method runs.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.util.Map;

/**
 * The account's user profile, kept by ACDataManager.
 */
public class ACUserInfoResponse extends ACAbsResponse {
    private String birthday;
    private String gender;
    private String nickname;
    private String headurl;
    /**
     * A missing examined value stays false, the Java default.
     */
    private boolean examined;
    private String introduction;
    private String info;
    private Map<String, String> infoMap;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public boolean isExamined() {
        return examined;
    }

    public void setExamined(boolean examined) {
        this.examined = examined;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Map<String, String> getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(Map<String, String> infoMap) {
        this.infoMap = infoMap;
    }

    @Override
    public void postResolve(String json) {
        // Fields set on this instance do not reach the stored object; if the converter returns
        // null, null is what saveAccountInfo receives.
        ACDataManager.INSTANCE.saveAccountInfo(ACJsonConvertManager.INSTANCE.getJsonConverter().<ACUserInfoResponse>fromJson(json, ACUserInfoResponse.class));
    }
}
