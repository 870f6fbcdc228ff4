/*
 * Serializable wrapper that carries a list of gift records, each possibly holding nested sub-gifts
 * of the same type.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

public class MTGiftListBean implements Serializable {

    public List<MTGiftBean> getGifts() {
        return gifts;
    }

    public void setGifts(List<MTGiftBean> gifts) {
        this.gifts = gifts;
    }

    /**
     * The gift list
     */
    private List<MTGiftBean> gifts;

}
