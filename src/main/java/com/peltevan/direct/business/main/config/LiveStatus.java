/*
 * Makes two live API calls through ApiExecutor. One reads the seller's live status and copies its
 * fields into AppConfig flags. The other sends a new value for the navigate-to-mini switch and
 * leaves the response to the caller.
 */
package com.peltevan.direct.business.main.config;

import com.alibaba.fastjson.JSONObject;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.util.HashMap;

public class LiveStatus {

    public static void fetchLiveStatus() {
        // The request sends no parameters. Only onSuccess acts on the result, so a failed call
        // leaves every AppConfig value as it was.
        ApiExecutor.getInstance().execute("live", "wx.wxappLiveStatusForSeller", "1.0", null, new ApiCallbacks.Callback2<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        String supportLive = result.getString("supportLive");
                        // Only the exact string "1" turns navigation on; a missing field or any
                        // other value turns it off.
                        if ("1".equals(result.getString("navigateToMini"))) {
                            AppConfig.setNavigateToMini(true);
                        } else {
                            AppConfig.setNavigateToMini(false);
                        }

                        // The same exact-"1" rule applies to supportLive. The mini-program name
                        // and head image are stored only when live is supported.
                        if ("1".equals(supportLive)) {
                            AppConfig.setSupportLive(true);
                            // The empty-string concatenation turns a missing name into the text
                            // "null" instead of a null value.
                            AppConfig.setWxappName("" + result.getString("wxappName"));
                            AppConfig.setWxappHeadImg(result.getString("wxappHeadImg"));
                        } else {
                            AppConfig.setSupportLive(false);
                            // When live is unsupported, the third-app flag is cleared as well, so
                            // afterwards both flags read false.
                            if (AppConfig.isThirdApp()) {
                                AppConfig.setThirdApp(false);
                            }
                        }

                    } catch (Throwable e) {
                        // Errors are printed and swallowed; a flag already set before the error,
                        // such as navigateToMini, keeps its new value.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onFail(ApiError e) {

            }
        });
    }

    public static void updateNavigateToMiniSwitch(boolean open, ApiCallbacks.Callback2<JSONObject> callback) {
        // The raw map sends the boolean under "status"; the caller's callback receives the outcome
        // directly.
        HashMap param = new HashMap();
        param.put("status", open);

        ApiExecutor.getInstance().execute("live", "wx.updateNavigateToMiniSwitch", "1.0", param, callback);
    }
}
