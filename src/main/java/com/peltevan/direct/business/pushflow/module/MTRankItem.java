package com.peltevan.direct.business.pushflow.module;

import com.peltevan.direct.business.pushflow.util.TextFormatter;

import java.io.Serializable;

/**
 * One shop on the live rank list: its place, name, logo, heat score and whether it is live now.
 */
public class MTRankItem implements Serializable {
    /**
     * 1 marks the first row, which carries the whole response for the top three.
     */
    public transient int showType;
    public transient MTRankResponse rankResponse;
    private String rank;
    private String shopName;
    private String shopLogo;
    private String score;
    private boolean live;

    public String getRankStr() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * A numeric score is shown in units of 10000 above that, as TextFormatter.formatCount does;
     * any other text is shown as it came.
     */
    public String getScoreFormat() {
        try {
            return TextFormatter.formatCount(Integer.parseInt(score));
        } catch (NumberFormatException e) {
            return score;
        }
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
