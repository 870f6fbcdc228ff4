package com.peltevan.direct.business.main.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed whole between components; nested classes are not Serializable,
 * so a non-null checkMap would fail serialization.
 */
public class MTLiveCheckInfo implements Serializable {

    public int total;
    public CheckMapClass checkMap;

    public static class CheckMapClass {
        public ItemInfo common;
        public ItemInfo knowledgePay;
    }

    public static class ItemInfo {
        /**
         * Defaults keep an absent field as "cannot create" with an empty reason rather than null.
         */
        public boolean canCreate = false;
        public String reason = "";
    }
}
