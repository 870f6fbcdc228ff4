/*
 * Base for live list cards. cardType tells a coupon card from an item card, using the two type
 * codes below.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTBaseLiveListBean implements Serializable {

    public static int TYPE_COUPON = 1; //代表常态优惠券
    public static int TYPE_ITEM = 2; //代表商品卡片

    public int cardType;
}
