/*
 * Serializable bean holding three int counters, pv, like and onlineAmt, each 0 until set.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTTweetBean implements Serializable {

    /**
     * Plain ints, so no count above Integer.MAX_VALUE can be held.
     */
    private int pv;
    private int like;
    private int onlineAmt;

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getOnlineAmt() {
        return onlineAmt;
    }

    public void setOnlineAmt(int onlineAmt) {
        this.onlineAmt = onlineAmt;
    }
}
