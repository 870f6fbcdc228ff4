/*
 * Converts the login record kept as JSON under "login_response" in a per-package preferences file,
 * whose name is "VDLogin" plus a suffix, into the current ACLoginInfo and ACUserInfoResponse
 * models. hasLegacyData checks that key. Each read method parses it into HZLoginResponse, copies
 * fields across, then stores the result under the key ACDataManager reads, so the conversion runs
 * only until that key is filled. clearLegacyData removes the old keys, and the file location comes
 * from getAccountSuffix on every call.
 */
package com.jalnelix.android.lib.wdaccount.core.storage.adapter.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.lib.storage.PreferenceStorage;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.LegacyDataAdapter;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.model.HZLoginResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.PreferenceUtils;

public class HZDataAdapter implements LegacyDataAdapter {

    @Override
    public boolean hasLegacyData() {

        Context context = ACUtil.getContext();
        SharedPreferences preferences = getPreferences(context);
        // Only a non-empty "login_response" counts; the other keys removed in clearLegacyData are
        // not checked.
        String loginResponse = preferences.getString("login_response", "");
        return !TextUtils.isEmpty(loginResponse);
    }

    @Override
    public ACLoginInfo readLegacyLoginInfo() {

        // Returned and persisted even when the legacy string is empty, in which case it stays
        // empty.
        ACLoginInfo loginInfo = new ACLoginInfo();

        Context context = ACUtil.getContext();
        SharedPreferences preferences = getPreferences(context);
        String loginResultStr = preferences.getString("login_response", "");
        if (!TextUtils.isEmpty(loginResultStr)) {
            HZLoginResponse oldSaveInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(loginResultStr, HZLoginResponse.class);
            loginInfo.setCountryCode(oldSaveInfo.user.code);
            loginInfo.setPhone(oldSaveInfo.user.phone);
            // The legacy cookie field is serialized again into a JSON string before it is stored
            // as the cookie.
            loginInfo.setCookie(ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(oldSaveInfo.cookie));

            loginInfo.setRefreshToken(oldSaveInfo.refreshToken);
            loginInfo.setLoginToken(oldSaveInfo.token);
            // sellerId maps to sid and userId maps to uid.
            loginInfo.setSid(oldSaveInfo.sellerId);
            loginInfo.setUid(oldSaveInfo.userId);

            loginInfo.setNickname(oldSaveInfo.info.nickName);
            loginInfo.setHeadurl(oldSaveInfo.info.headImgUrl);

            ACUserInfoResponse userInfo = new ACUserInfoResponse();
            userInfo.setBirthday(oldSaveInfo.info.birthday);
            userInfo.setGender(oldSaveInfo.info.gender);
            userInfo.setNickname(oldSaveInfo.info.nickName);
            userInfo.setHeadurl(oldSaveInfo.info.headImgUrl);
            if (oldSaveInfo.infoMap != null) {
                // Only the exact string "1" sets examined to true; any other value or a missing
                // key gives false.
                userInfo.setExamined("1".equals(oldSaveInfo.infoMap.get("examined")));
                userInfo.setIntroduction(oldSaveInfo.infoMap.get("introduction"));
            }
            userInfo.setInfo(oldSaveInfo.rawInfo);
            userInfo.setInfoMap(oldSaveInfo.infoMap);
        }

        // 持久化转换后的登录数据
        String loginInfoStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(loginInfo);
        // Writes to the key ACDataManager.loadLoginInfo reads first, so the next load skips this
        // adapter; the legacy file itself is left untouched until clearLegacyData.
        PreferenceUtils.saveString("sp_key_wdaccount_login_info_str", loginInfoStr);

        return loginInfo;
    }

    @Override
    public ACUserInfoResponse readLegacyUserInfo() {

        // Returned and persisted even when no legacy string exists.
        ACUserInfoResponse userInfo = new ACUserInfoResponse();

        Context context = ACUtil.getContext();
        SharedPreferences preferences = getPreferences(context);
        String loginResultStr = preferences.getString("login_response", "");
        if (!TextUtils.isEmpty(loginResultStr)) {
            HZLoginResponse oldSaveInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(loginResultStr, HZLoginResponse.class);

            userInfo.setBirthday(oldSaveInfo.info.birthday);
            userInfo.setGender(oldSaveInfo.info.gender);
            userInfo.setNickname(oldSaveInfo.info.nickName);
            userInfo.setHeadurl(oldSaveInfo.info.headImgUrl);
            if (oldSaveInfo.infoMap != null) {
                userInfo.setExamined("1".equals(oldSaveInfo.infoMap.get("examined")));
                userInfo.setIntroduction(oldSaveInfo.infoMap.get("introduction"));
            }

            userInfo.setInfo(oldSaveInfo.rawInfo);
            userInfo.setInfoMap(oldSaveInfo.infoMap);
        }

        // 持久化转换后的数据
        String userInfoStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(userInfo);
        // Same as the login conversion: it fills the current user key so later loads do not come
        // back here.
        PreferenceUtils.saveString("sp_key_wdaccount_account_info_str", userInfoStr);

        return userInfo;
    }

    @Override
    public void clearLegacyData() {
        Context context = ACUtil.getContext();
        SharedPreferences prefs = getPreferences(context);
        // All six removals go into one editor, and apply updates the in-memory preferences at
        // once, writing to disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("userCookies");
        editor.remove("refresh_token");
        editor.remove("access_token");
        editor.remove("user_phone_code");
        editor.remove("user_phone_number");
        editor.remove("login_response");
        editor.apply();
    }

    /**
     * The package name is read again on every call, and the result picks the file name in
     * getPreferences.
     */
    private String getAccountSuffix() {

        // Two packages map to short suffixes, e.g. "com.jalnelix.tuwen" gives file "VDLogintuwen".
        // Any other app uses its full package name, e.g. "VDLogincom.example.app".
        if (ACUtil.getContext().getPackageName().equals("com.fenvolin.qualator.buyer")) {
            return "buyer";
        } else if (ACUtil.getContext().getPackageName().equals("com.jalnelix.tuwen")) {
            return "tuwen";
        }
        return ACUtil.getContext().getPackageName();
    }

    private SharedPreferences getPreferences(Context context) {
        // For the package "com.fenvolin.qualator.buyer", for example, the file name becomes
        // "VDLoginbuyer".
        String fileName = "VDLogin" + getAccountSuffix();
        SharedPreferences prefs = PreferenceStorage.getInstance().getSharedPreferences(context, fileName, Context.MODE_PRIVATE, true);
        return prefs;
    }
}
