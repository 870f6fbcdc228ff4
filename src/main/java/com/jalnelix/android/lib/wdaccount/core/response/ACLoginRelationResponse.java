package com.jalnelix.android.lib.wdaccount.core.response;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.CookieUtils;

/**
 * Result of a login (password, code, WeChat, one-click, sub-account, bind, switch, token refresh):
 * the login state, stored and its cookies handed to the web views.
 */
public class ACLoginRelationResponse extends ACAbsResponse {

    @Override
    public void postResolve(String json) {
        ACLoginInfo loginInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(json, ACLoginInfo.class);
        if (loginInfo == null) {
            return;
        }
        ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
        if (!TextUtils.isEmpty(loginInfo.getCookie())) {
            CookieUtils.setCookies(loginInfo.getCookie());
        }
    }
}
