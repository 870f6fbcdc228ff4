/*
 * Handles two page requests that feed the WebPageManager's menu: "share" builds a ShareModel from
 * the page's parameters, and "webPageOptions" parses a list of menu options. Share options inside
 * that list are themselves run through the share builder with action_immediately forced to "0", so
 * their model is stored in the manager before the option is accepted. Any method name other than
 * "share" is treated as webPageOptions.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.peltevan.direct.R;
import com.peltevan.direct.businessbase.webview.callback.PageModelCallback;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.manager.WebPageManager;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.model.MTWebPageOption;
import com.peltevan.direct.businessbase.webview.model.ShareModel;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareAndOptionsJsHandler extends JsBridgePlugin {

    /**
     * Holds the current page model and the menu options; the option parser both writes to it and
     * reads its current model back.
     */
    private WebPageManager shareManager;

    /**
     * Optional; when set, it sees every share model built, including those built for share options
     * with a null JS handler.
     */
    private PageModelCallback shareCallback;

    public ShareAndOptionsJsHandler(Activity activity,
                                    JsCallbackRegistry callbackRegistry, WebPageManager shareManager, PageModelCallback shareCallback) {
        super(activity, callbackRegistry);
        this.shareManager = shareManager;
        this.shareCallback = shareCallback;
    }

    @Override
    public List<String> getActions() {
        List<String> names = new ArrayList<String>();
        names.add("share");
        names.add("webPageOptions");
        return names;
    }

    @Override
    public void execute(String methodName, JSONObject param, JsHandler jsHandler) {
        if ("share".equals(methodName)) {
            shareWebPage(param, jsHandler);
        } else {
            loadWebPageOptions(param);
        }

    }

    /**
     * 分享网页
     */
    private void shareWebPage(JSONObject param, JsHandler jsHandler) {
        ShareModel weChatModel = new ShareModel();
        weChatModel.setTitle(param.optString("title"));
        weChatModel.setContent(param.optString("content"));
        // Absent keys become empty strings through optString, so each string field set from param
        // here is non-null.
        weChatModel.url = param.optString("url");
        weChatModel.cmd = param.optString("cmd");
        weChatModel.src = param.optString("src");
        weChatModel.contentExt = param.optString("content_ext");

        weChatModel.scene = param.optString("scene");
        weChatModel.redirectUrl = param.optString("redirect_url");
        weChatModel.showFootShare = param.optString("show_foot_share");
        weChatModel.copyToDiary = param.optString("copy_to_diary");

        weChatModel.id = param.optString("id");

        //小程序
        weChatModel.miniId = param.optString("mini_id");
        weChatModel.miniPath = param.optString("mini_path");
        weChatModel.miniWithShareTicket = param.optString("mini_withShareTicket");

        // 朋友圈分享模式
        weChatModel.momentsMode = param.optString("moments_mode");

        weChatModel.imgUrls = param.optString("img_urls");
        // 分享视频
        weChatModel.videoUrl = param.optString("video_url");
        weChatModel.copyUrl = param.optString("copy_url");

        // The JS handler is stored on the model rather than answered here; when called from
        // loadWebPageOptions it is null.
        weChatModel.callback = jsHandler;
        // The im_expand fields are copied only for keys that are present, so absent ones keep
        // whatever defaults ShareModel gives them.
        if (param.has("im_expand")) {
            JSONObject imExpand = param.optJSONObject("im_expand");
            if (imExpand != null) {
                if (imExpand.has("im_share_type")) {
                    weChatModel.imShareType = imExpand.optInt("im_share_type");
                }
                if (imExpand.has("goods_id")) {
                    weChatModel.goodsId = imExpand.optString("goods_id");
                }
                if (imExpand.has("goods_price")) {
                    weChatModel.goodsPrice = imExpand.optString("goods_price");
                }
                if (imExpand.has("card_type")) {
                    weChatModel.cardType = imExpand.optInt("card_type");
                }


            }

        }
        // An empty or missing head_title falls back to a fixed default heading.
        if (!TextUtils.isEmpty(param.optString("head_title"))) {
            weChatModel.setHeadTitle(param.optString("head_title"));
        } else {
            weChatModel.setHeadTitle("\u8bf7\u901a\u8fc7\u4ee5\u4e0b\u65b9\u5f0f\u5206\u4eab");
        }

        if (shareCallback != null) {
            shareCallback.onPageModelReady(weChatModel);
        }

        // Only action_immediately "0" stores the model and rebuilds the menu: a non-empty
        // redirect_url files the model under that URL, and otherwise it becomes the current model.
        // Any other value leaves the manager untouched, so only the callback sees the model.
        if ("0".equals(param.optString("action_immediately"))) {
            if (!TextUtils.isEmpty(weChatModel.redirectUrl)) {
                shareManager.putPageModel(weChatModel.redirectUrl, weChatModel);
            } else {
                shareManager.setCurrentPageModel(weChatModel);
            }
            shareManager.initMenuOptions();
        }
    }

    /**
     * 解析页面选项
     */
    private void loadWebPageOptions(JSONObject param) {
        // With no options array, the menu falls back to a single refresh entry of action type 0.
        if (param == null || param.optJSONArray("options") == null) {
            //初始化刷新按钮参数
            ArrayList<MTWebPageOption> list = new ArrayList<MTWebPageOption>();
            MTWebPageOption refresh = new MTWebPageOption();
            refresh.actionType = 0;
            refresh.title = getActivity().getString(R.string.webview_refresh);
            list.add(refresh);
            shareManager.setCurrentPageOptions(list);
            return;
        }

        try {

            ArrayList<MTWebPageOption> optionList = new ArrayList<MTWebPageOption>();
            JSONArray options = param.optJSONArray("options");

            // An empty array is accepted and sets the menu to an empty list.
            int optionLength = options.length();
            if (optionLength > 0) {
                int shareOptionPos = -1;
                int copyOptionPos = -1;
                for (int i = 0; i < optionLength; i++) {
                    // A non-object element throws JSONException, which the catch below logs; the
                    // whole parse is then abandoned and the menu is left as it was.
                    JSONObject optionJSON = options.getJSONObject(i);
                    // A missing type reads as 0, and entries that fail isValidActionType are
                    // dropped silently.
                    int actionType = optionJSON.optInt("type");
                    if (MTWebPageOption.isValidActionType(actionType)) {
                        if (actionType == 1) {
                            // copyOptionPos is only tested for being non-negative, so holding the
                            // raw JSON index is enough.
                            copyOptionPos = i;
                        } else if (actionType == 2) {
                            JSONObject shareData = optionJSON.optJSONObject("param");
                            if (shareData != null) {
                                shareData.put("action_immediately", "0");
                            }
                            shareWebPage(shareData, null);
                            // The share entry is kept only if the manager reports a current page
                            // model after the share call. Its index is taken before it is added,
                            // for example 1 when one entry has already been collected.
                            if (shareManager.getCurrentPageModel() == null) {
                                continue;
                            }
                            shareOptionPos = optionList.size();
                        }
                        MTWebPageOption option = new MTWebPageOption();
                        option.actionType = actionType;
                        option.title = optionJSON.optString("title");
                        option.params = optionJSON.optJSONObject("param");

                        // Duplicates are judged by MTWebPageOption's equals.
                        if (!optionList.contains(option)) {
                            optionList.add(option);
                        }
                    }
                }
                // A share option without a copy option gets a copy-link entry inserted at the
                // share option's index, placing it just before the share entry. That index is the
                // share entry's position in the built list.
                if (shareOptionPos >= 0 && copyOptionPos < 0) {
                    MTWebPageOption option = new MTWebPageOption();
                    option.actionType = 1;
                    option.title = getActivity().getString(R.string.webview_copy_link);
                    optionList.add(shareOptionPos, option);
                }
            }

            shareManager.setCurrentPageOptions(optionList);
        } catch (Exception e) {
            LOG.error("parse WebPageOption exception", e);
        }


    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
