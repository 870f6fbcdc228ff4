/*
 * One page of comment history: the CommentBean list in data and the hasMore flag, read through
 * isHasMore; data stays null unless set.
 */
package com.peltevan.direct.business.lv.bean;

import java.io.Serializable;
import java.util.List;

public class HisCommentListBean implements Serializable {
    public List<CommentBean> data;
    public boolean hasMore;

    public List<CommentBean> getData() {
        return data;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setData(List<CommentBean> data) {
        this.data = data;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
