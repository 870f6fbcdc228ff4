/*
 * Carries a numeric id and a string liveId for a live info request, with plain accessors and no
 * checks.
 */
package com.peltevan.direct.business.lv.bean;

import java.io.Serializable;

public class LiveInfoRequest implements Serializable {
    public long id;
    public String liveId;

    public long getId() {
        return id;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
