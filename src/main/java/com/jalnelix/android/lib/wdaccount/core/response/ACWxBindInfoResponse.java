/*
 * Copies the WeChat binding state from the reply into the stored login info. postResolve parses
 * the JSON into a new instance and loads ACLoginInfo from ACDataManager. It sets the flag,
 * nickname and avatar URL from the parsed copy and then saves the info.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

public class ACWxBindInfoResponse extends ACAbsResponse {

    private boolean isBindWechat;
    private String nickname;

    private String headurl;

    public boolean getIsBindWechat() {
        return isBindWechat;
    }

    public void setIsBindWechat(boolean bindWechat) {
        isBindWechat = bindWechat;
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

    @Override
    public void postResolve(String json) {
        ACWxBindInfoResponse response = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(json, ACWxBindInfoResponse.class);
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
        // Unlike ACPhoneBindWxResponse, the flag comes from the reply, so false here clears the
        // stored binding. The nickname and avatar URL are passed to the setters exactly as
        // received.
        loginInfo.setIsBindWechat(response.isBindWechat);
        loginInfo.setNickname(response.nickname);
        loginInfo.setHeadurl(response.headurl);
        ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
    }
}
