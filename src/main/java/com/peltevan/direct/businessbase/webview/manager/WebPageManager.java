/*
 * Keeps a ShareModel and a list of menu options per page URL for one WebView. The "current"
 * methods key by webView.getUrl() at the moment of the call, so a value set before a navigation
 * stays under the old URL. addDefaultMenuOptions edits the current option list in place. When a
 * share model is stored for that URL, the list ends up holding a copy entry (actionType 1) and a
 * share entry (actionType 2).
 */
package com.peltevan.direct.businessbase.webview.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.peltevan.direct.R;
import com.peltevan.direct.businessbase.webview.model.MTWebPageOption;
import com.peltevan.direct.businessbase.webview.model.ShareModel;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.List;

/**
 * 页面管理员，
 * 管理页面模型和操作选项
 */

public class WebPageManager {


    private Activity activity;

    private WebView webView;

    // 当前webview的url下对应的ShareModel
    private final HashMap<String, ShareModel> pageModels = new HashMap<>();

    // 当前webview的url下对应的MTWebPageOption
    private HashMap<String, List<MTWebPageOption>> pageOptions = new HashMap<>();

    public WebPageManager(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    // ****************** share model ******************
    // 获取 当前webview的url
    public String getCurrentUrl() {
        // May be null before anything loads, in which case reads return null and writes are
        // ignored.
        return webView.getUrl();
    }

    // 根据当前webview的url  获取pageModels中的 ShareModel
    public ShareModel getCurrentPageModel() {
        return getPageModel(getCurrentUrl());
    }

    public void setCurrentPageModel(ShareModel name) {
        putPageModel(getCurrentUrl(), name);
    }

    // 获取pageModels中的 ShareModel
    public ShareModel getPageModel(String url) {
        return !TextUtils.isEmpty(url) ? pageModels.get(url) : null;
    }

    // 将ShareModel存入pageModels
    public void putPageModel(String url, ShareModel model) {
        // A null model is ignored, so an entry cannot be cleared by putting null.
        if (!TextUtils.isEmpty(url) && model != null) {
            pageModels.put(url, model);
        }
    }

    // ****************** page options ******************
    // 根据当前webview的url  获取 pageOptions 中的List<MTWebPageOption>
    public List<MTWebPageOption> getCurrentPageOptions() {
        return getPageOptions(getCurrentUrl());
    }

    // 将 options 存入 pageOptions
    public void setCurrentPageOptions(List<MTWebPageOption> options) {
        putPageOptions(getCurrentUrl(), options);
    }

    public List<MTWebPageOption> getPageOptions(String url) {
        return !TextUtils.isEmpty(url) ? pageOptions.get(url) : null;
    }

    public void putPageOptions(String url, List<MTWebPageOption> options) {
        // Empty lists are not stored; the list object itself is kept, so later edits to it show
        // through here.
        if (!TextUtils.isEmpty(url) && options != null && !options.isEmpty()) {
            pageOptions.put(url, options);
        }
    }

    public void initMenuOptions() {
        addDefaultMenuOptions();
    }

    /**
     * 在MTWebPageOption列表中插入"复制"和"分享"菜单
     */
    public void addDefaultMenuOptions() {
        ShareModel pageModel = getCurrentPageModel();
        // Without a share model for the current URL no defaults are added.
        if (pageModel != null) {
            List<MTWebPageOption> options = getCurrentPageOptions();
            // Defaults are only added to a stored, non-empty list.
            if (options != null  && !options.isEmpty()) {
                int i = 0, shareIndex = -1, copyIndex = -1, size = options.size();
                while (i < size) {
                    MTWebPageOption option = options.get(i);
                    // Null entries are skipped; with repeated types the last index of each wins.
                    if (option != null) {
                        if (option.actionType == 1) {
                            copyIndex = i;
                        } else if (option.actionType == 2) {
                            shareIndex = i;
                        }
                    }
                    i++;
                }

                // No share entry: copy is appended first if absent, then share, e.g. [A] becomes
                // [A, copy, share] and [copy, A] becomes [copy, A, share].
                if (shareIndex < 0) {
                    if (copyIndex < 0) {
                        MTWebPageOption option = new MTWebPageOption();
                        option.actionType = 1;
                        option.title = activity.getString(R.string.webview_copy_link);
                        options.add(option);
                    }
                    MTWebPageOption option = new MTWebPageOption();
                    option.actionType = 2;
                    option.title = activity.getString(R.string.webview_share);
                    options.add(option);
                } else if (copyIndex < 0) {
                    MTWebPageOption option = new MTWebPageOption();
                    option.actionType = 1;
                    option.title = activity.getString(R.string.webview_copy_link);
                    options.add(shareIndex, option);
                }
            }
        }
    }

}
