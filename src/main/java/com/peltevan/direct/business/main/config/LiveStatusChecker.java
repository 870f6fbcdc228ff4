/*
 * Asks the live API, through wx.wxappLiveStatusForSeller with no parameters, whether live
 * streaming is supported, and stores the answer and shop details in AppSettings. Errors,
 * cancellation and a null body change nothing.
 */
package com.peltevan.direct.business.main.config;

import com.alibaba.fastjson.JSONObject;
import com.peltevan.direct.application.AppSettings;
import com.peltevan.direct.library.network.ApiCallback;
import com.peltevan.direct.library.network.ApiClient;
import com.peltevan.direct.library.network.ApiError;

/**
 * 查询app对应发布端拥有直播权限
 */

public class LiveStatusChecker {

    public static void fetchLiveSupportStatus() {
        ApiClient.getInstance().request("live",
                "wx.wxappLiveStatusForSeller",
                "1.0",
                null,
                new ApiCallback.ApiResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonData) {
                        if (jsonData != null) {
                            try {
                                // Only the exact string 1 counts as supported. A missing or
                                // different value takes the else branch and turns the feature off.
                                if ("1".equals(jsonData.getString("supportLive"))) {
                                    AppSettings.setHaveExclusive(true);
                                    // Prefixing with an empty string stores the text null when
                                    // wxappName is missing.
                                    AppSettings.setExclusiveShopName("" +
                                            jsonData.getString("wxappName"));
                                    AppSettings.setExclusiveShopImg(jsonData.getString("wxappHeadImg"));
                                } else {
                                    AppSettings.setHaveExclusive(false);
                                    // Losing support also clears the use flag, so a previously
                                    // enabled choice does not stay on.
                                    if (AppSettings.isUseExclusive()) {
                                        AppSettings.setUseExclusive(false);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ApiError apiError) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
