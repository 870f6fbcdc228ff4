/*
 * Groups one message with its reply content and the counters sent beside it. Msg and ReplyMsg are
 * ContentBean instances, UserInfo and ReplyUser are UserInfoBean instances, and viewCount,
 * onlineCount and UV carry counts that WelcomeEntity also holds. Accessors read and write the
 * public fields directly, with no defaults or null handling, so any nested reference may be null.
 */
package socket.com.vzan.socket.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

    public ContentBean ReplyMsg;

    public ContentBean Msg;


    public ContentBean getMsg() {
        return Msg;
    }

    public long getPraise() {
        return Praise;
    }

    public void setPraise(long praise) {
        Praise = praise;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getUV() {
        return UV;
    }

    public void setUV(int UV) {
        this.UV = UV;
    }

    /**
     * A long here while ContentBean.Praise is an int, so copying this value into a ContentBean
     * needs a narrowing cast that wraps any value above 2147483647.
     */
    public long Praise;

    public int viewCount;
    public int onlineCount;
    public int UV;

    public void setMsg(ContentBean msg) {
        Msg = msg;
    }

    public String getTypes() {
        return Types;
    }

    public void setTypes(String types) {
        Types = types;
    }

    public UserInfoBean getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        UserInfo = userInfo;
    }


    public String Types;

    public String getTempid() {
        return tempid;
    }

    public void setTempid(String tempid) {
        this.tempid = tempid;
    }

    public  String tempid;

    public UserInfoBean UserInfo;

    public int getTodoType() {
        return todoType;
    }

    public void setTodoType(int todoType) {
        this.todoType = todoType;
    }

    public int todoType;

    public UserInfoBean getReplyUser() {
        return ReplyUser;
    }

    public void setReplyUser(UserInfoBean replyUser) {
        ReplyUser = replyUser;
    }

    public UserInfoBean ReplyUser;

    public ContentBean getReplyMsg() {
        return ReplyMsg;
    }

    public void setReplyMsg(ContentBean replyMsg) {
        ReplyMsg = replyMsg;
    }
}
