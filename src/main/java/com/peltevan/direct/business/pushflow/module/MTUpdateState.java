/*
 * Chooses between refreshing everything and refreshing only the goods list.
 */
package com.peltevan.direct.business.pushflow.module;

public enum MTUpdateState {
    UPDATE_ALL,//全部更新
    UPDATE_ITEM_LIST;//更新商品列表
}
