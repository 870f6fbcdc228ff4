/*
 * Names the two kinds of update LiveAllBean can carry: everything, or only the item list.
 */
package com.peltevan.direct.business.lv.bean;

public enum LiveUpdateState {
    UPDATE_ALL,
    UPDATE_ITEM_LIST,
}
