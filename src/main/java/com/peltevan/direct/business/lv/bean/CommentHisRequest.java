/*
 * Page request for comment history: id, lastMsgId as a boxed Long that may stay null, and
 * pageSize, which is 10 unless set.
 */
package com.peltevan.direct.business.lv.bean;

import java.io.Serializable;

public class CommentHisRequest implements Serializable {
    public long id;
    public Long lastMsgId;
    public int pageSize = 10;

    public long getId() {
        return id;
    }

    public Long getLastMsgId() {
        return lastMsgId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastMsgId(Long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
