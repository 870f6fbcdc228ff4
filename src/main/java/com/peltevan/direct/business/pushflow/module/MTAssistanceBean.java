/*
 * Holds assistance figures (a marketer count, an invited count and a list of entries) behind plain
 * getters and setters. Both counts are longs, and neither is computed from assistList.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

public class MTAssistanceBean implements Serializable {

    private long marketerCount;

    private long invitedCount;      //邀请人数

    private List<MTAssistanceItem> assistList;      //助力数据

    /**
     * The private constructor means only this class can call new; other code gets instances
     * through reflection or deserialization.
     */
    private MTAssistanceBean() {

    }

    public long getMarketerCount() {
        return marketerCount;
    }

    public void setMarketerCount(long marketerCount) {
        this.marketerCount = marketerCount;
    }

    public long getInvitedCount() {
        return invitedCount;
    }

    public void setInvitedCount(long invitedCount) {
        this.invitedCount = invitedCount;
    }

    public List<MTAssistanceItem> getAssistList() {
        return assistList;
    }

    public void setAssistList(List<MTAssistanceItem> assistList) {
        this.assistList = assistList;
    }
}
