/*
 * Converts the JSON login record kept under "sp_key_ac_login_infoStr" in the "KDAccount"
 * preferences file into ACLoginInfo. The result is stored under the current login key, so later
 * loads no longer reach this adapter. It supplies no user info, so ACDataManager creates an empty
 * ACUserInfoResponse instead. clearLegacyData deletes that record and other account keys from the
 * same file.
 */
package com.jalnelix.android.lib.wdaccount.core.storage.adapter.impl;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.LegacyDataAdapter;
import com.jalnelix.android.lib.wdaccount.core.storage.adapter.model.BJLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.PreferenceUtils;

public class KDAccountDataAdapter implements LegacyDataAdapter {

    @Override
    public boolean hasLegacyData() {
        // The arguments here are file name, key and default, in that order; only a non-empty
        // string counts as legacy data.
        String oldLoginStr = PreferenceUtils.loadStringFromPrefs("KDAccount", "sp_key_ac_login_infoStr", "");
        // Logs true when the string is empty.
        ACUtil.getLogger().debug("8.6.0之前版本数据是否为空：" + TextUtils.isEmpty(oldLoginStr));

        return !TextUtils.isEmpty(oldLoginStr);
    }

    @Override
    public ACLoginInfo readLegacyLoginInfo() {

        ACLoginInfo loginInfo = new ACLoginInfo();
        String oldLoginStr = PreferenceUtils.loadStringFromPrefs("KDAccount", "sp_key_ac_login_infoStr", "");
        ACUtil.getLogger().debug("8.6.0之前版本数据是否为空：" + TextUtils.isEmpty(oldLoginStr));
        if (!TextUtils.isEmpty(oldLoginStr)) {
            // If parsing yields null, the empty loginInfo is still persisted and returned.
            BJLoginInfo oldLoginInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(oldLoginStr, BJLoginInfo.class);
            if (oldLoginInfo != null) {
                // The legacy code becomes countryCode and shopId becomes sid, while the cookie
                // string is copied unchanged.
                loginInfo.setCountryCode(oldLoginInfo.getCode());
                loginInfo.setPhone(oldLoginInfo.getPhone());
                loginInfo.setUid(oldLoginInfo.getUserId());
                loginInfo.setSid(oldLoginInfo.getShopId());
                loginInfo.setLoginToken(oldLoginInfo.getToken());
                loginInfo.setRefreshToken(oldLoginInfo.getRefreshToken());
                loginInfo.setCookie(oldLoginInfo.getCookie());
                // userType is set only here; the other adapter does not set it.
                loginInfo.setUserType(oldLoginInfo.getUserType());
            }
        }

        // 持久化转换后的登录数据
        String loginInfoStr = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(loginInfo);
        // Fills the key ACDataManager checks first, so the next loadLoginInfo reads this copy.
        PreferenceUtils.saveString("sp_key_wdaccount_login_info_str", loginInfoStr);

        return loginInfo;
    }

    @Override
    public ACUserInfoResponse readLegacyUserInfo() {
        // Always null, so ACDataManager.loadUserInfo falls through to an empty ACUserInfoResponse.
        return null;
    }

    @Override
    public void clearLegacyData() {
        // 登录信息数据
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_login_infoStr", "KDAccount");
        // removeKeyFromPrefs takes the key first and the file name second, which is the reverse of
        // the argument order in loadStringFromPrefs.
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_logininfo", "KDAccount");
        // 验证session
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_verify_session", "KDAccount");
        // 绑定session
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_bind_session", "KDAccount");
        // 登出退登H5用的cookies
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_logout_h5_cookies", "KDAccount");
        // 验证码信息
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_verify_code_info", "KDAccount");
        // 修改手机号绑定手机校验依赖信息
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_modify_phoneNum_status", "KDAccount");
        // 注销信息
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_logoff_status", "KDAccount");
        // device ID 信息
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_device_info", "KDAccount");
        // 配置信息
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_configure_info", "KDAccount");
        // 注销账号web地址
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_cancel_account_web", "KDAccount");
        // 无法登录web地址
        PreferenceUtils.removeKeyFromPrefs("sp_key_ac_cannot_login_web", "KDAccount");
    }
}
