package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

/**
 * One line of the comment list: type 0 is a notice, 1 a system line, 2 a viewer's comment, 3 and 4
 * merged lines; comments keep their sender, the user they answer and the message they came in.
 */
public class MTCommentBean implements Serializable {
    private int type = 2;
    private String name;
    private String comment;
    private String userId;
    private String toUserId;
    private String toUserName;
    private int adminFlag;
    private String adminUrl;
    private String groupId;
    private String orgDataString;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    /**
     * The sender is an administrator of the room when the message's admin flag is 1.
     */
    public boolean isAdmin() {
        return adminFlag == 1;
    }

    public String getAdminUrl() {
        return adminUrl;
    }

    public void setAdminUrl(String adminUrl) {
        this.adminUrl = adminUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getOrgDataString() {
        return orgDataString;
    }

    public void setOrgDataString(String orgDataString) {
        this.orgDataString = orgDataString;
    }
}
