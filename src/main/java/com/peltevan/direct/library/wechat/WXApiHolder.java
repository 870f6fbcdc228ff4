/*
 * Keeps one process-wide WeChat API client: initApi creates it for WXEntryActivity.WX_APP_ID and
 * registers that id.
 */
package com.peltevan.direct.library.wechat;

import android.content.Context;

import com.peltevan.direct.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiHolder {
    private static IWXAPI api;

    public static void initApi(Context appContext) {
        api = WXAPIFactory.createWXAPI(appContext, WXEntryActivity.WX_APP_ID);
        api.registerApp(WXEntryActivity.WX_APP_ID);
    }

    /**
     * Returns null until initApi has run, so senders need initApi called first.
     */
    public static IWXAPI getApi() {
        return api;
    }
}
