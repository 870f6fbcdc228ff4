/*
 * One live comment: sender name, text, message id and time, and a type that CommentAdapter turns
 * into colours; type is 2 unless set.
 */
package com.peltevan.direct.business.lv.bean;

import android.text.TextUtils;

import b.a.a.e.b_2;

import shared.lib.core.base.common.util.StringUtils;

import java.io.Serializable;

public class CommentBean implements Serializable {

    @b_2(name = "content")
    public String comment;
    public Long msgId;

    public long msgTime;
    @b_2(name = "nickName")
    public String name;
    public int type = 2;

    public String getComment() {
        return comment;
    }

    public Long getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getName() {
        return name;
    }

    public String getNameFormat() {
        // Null or empty names give an empty string. The length test uses the untrimmed name, so a
        // name of 9 or more characters is trimmed and passed to StringUtils.ellipsize with limit
        // 8, while shorter ones are only trimmed.
        if (!TextUtils.isEmpty(this.name)) {
            return this.name.length() >= 9
                    ? StringUtils.ellipsize(this.name.trim(), 8) : this.name.trim();
        }
        return "";
    }

    public int getType() {
        return type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
