/*
 * Holds one process-wide WeChat API object, created and registered under the app id by register;
 * getApi returns null until register has run.
 */
package com.peltevan.direct.library.wechat;

import android.content.Context;

import com.peltevan.direct.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApiHolder {
    private static IWXAPI api;

    public static void register(Context context) {
        //应用在开放平台申请的appid
        api = WXAPIFactory.createWXAPI(context, WXEntryActivity.WX_APP_ID);
        //将该app注册到微信
        api.registerApp(WXEntryActivity.WX_APP_ID);
    }

    public static IWXAPI getApi() {
        return api;
    }
}
