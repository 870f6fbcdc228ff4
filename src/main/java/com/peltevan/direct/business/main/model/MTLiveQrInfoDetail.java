/*
 * Collects the QR links and poster URLs for a live room, several with a vip counterpart;
 * MTLiveItem keeps one of these in liveQrInfoDetail.
 */
package com.peltevan.direct.business.main.model;

import java.io.Serializable;

public class MTLiveQrInfoDetail implements Serializable {

    public String betaPoster;
    public String controlQrUrl;
    public String h5PreheatQrUrl;
    public String liveQrUrl;
    public String masterPoster;
    public String prePoster;
    public String preheatQrUrl;
    public String sellerPreheatQrUrl;
    public String vipBetaPoster;
    public String vipBetaQrUrl;
    public String vipLiveQrUrl;
    public String vipMasterPoster;
    public String vipPrePoster;
    public String vipPreheatQrUrl;
}
