package com.peltevan.direct.businessbase.webview.model;

import com.qualator.lib.wdjsbridge.contract.JsHandler;

/**
 * What a page gives to share it (the bridge's "share" call or a share option of its menu), and
 * whether the page shows its share and reprint buttons.
 */
public class ShareModel {
    private String title;
    private String content;
    private String headTitle;

    public String url;
    public String cmd;
    public String src;
    public String imageUrl;
    public String contentExt;
    public String scene;
    public String redirectUrl;
    public String showFootShare;
    public String copyToDiary;
    public String id;
    public String miniId;
    public String miniPath;
    public String miniWithShareTicket;
    public String momentsMode;
    public String imgUrls;
    public String videoUrl;
    public String copyUrl;
    public int imShareType;
    public String goodsId;
    public String goodsPrice;
    public int cardType;
    public String shareFlag;
    public String reprintFlag;
    public JsHandler callback;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }
}
