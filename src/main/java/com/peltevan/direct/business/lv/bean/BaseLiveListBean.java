/*
 * Holds the cardType that subclasses set, as LiveGoodsBean sets TYPE_ITEM (2); TYPE_COUPON is 1.
 */
package com.peltevan.direct.business.lv.bean;

import java.io.Serializable;

public class BaseLiveListBean implements Serializable {
    public int cardType;

    public static int TYPE_COUPON = 1;
    public static int TYPE_ITEM = 2;
}
