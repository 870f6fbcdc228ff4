/*
 * Clears the WeChat binding in the stored login info. It loads ACLoginInfo, sets the flag to
 * false, sets the avatar URL and nickname to empty strings, and saves the info back.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

public class ACUnbindWxResponse extends ACAbsResponse {
    @Override
    public void postResolve(String json) {
        ACLoginInfo accountInfo = ACDataManager.INSTANCE.loadLoginInfo();
        accountInfo.setIsBindWechat(false);
        accountInfo.setHeadurl("");
        accountInfo.setNickname("");
        ACDataManager.INSTANCE.saveLoginInfo(accountInfo);
    }
}
