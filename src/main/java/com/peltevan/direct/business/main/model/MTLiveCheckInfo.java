package com.peltevan.direct.business.main.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed whole between components; nested classes are Serializable too,
 * so a non-null checkMap serializes along with it.
 */
public class MTLiveCheckInfo implements Serializable {

    public int total;
    public CheckMapClass checkMap;

    public static class CheckMapClass implements Serializable {
        public ItemInfo common;
        public ItemInfo knowledgePay;
    }

    public static class ItemInfo implements Serializable {
        /**
         * Defaults keep an absent field as "cannot create" with an empty reason rather than null.
         */
        public boolean canCreate = false;
        public String reason = "";
    }
}
