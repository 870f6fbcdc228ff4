/*
 * Carries the content of one outgoing message, nested as the Msg of a SendMessageEntity. It
 * mirrors part of ContentBean with different types: zbId and TopicId are long, userId is a String
 * and OnWall is an int rather than a boolean, so values copied from a ContentBean must be
 * converted. Each accessor reads or writes its public field directly.
 */
package socket.com.vzan.socket.bean;

import java.io.Serializable;

public class SendContentMsg implements Serializable{

    public int msgtype;
    public long zbId;
    public String userId;
    public String content;
    public long TopicId;
    public int tuserId;
    public String ParentId;
    public String tnickName;
    public int  Duration;
    public int OnWall;

    /**
     * Unlike ContentBean.getIds, this returns Ids as stored, so an unset value comes back as null
     * rather than an empty string.
     */
    public String getIds() {
        return Ids;
    }

    public void setIds(String ids) {
        Ids = ids;
    }

    public String Ids;


    public int getOnWall() {
        return OnWall;
    }

    public void setOnWall(int onWall) {
        OnWall = onWall;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }
    
    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }
    
    public long getZbId() {
        return zbId;
    }

    public void setZbId(long zbId) {
        this.zbId = zbId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    
    public long getTopicId() {
        return TopicId;
    }

    public void setTopicId(long topicId) {
        TopicId = topicId;
    }
    
    public int getTuserId() {
        return tuserId;
    }

    public void setTuserId(int tuserId) {
        this.tuserId = tuserId;
    }
    
    public String getParentId() {
        return ParentId;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }
    
    public String getTnickName() {
        return tnickName;
    }

    public void setTnickName(String tnickName) {
        this.tnickName = tnickName;
    }

    /**
     * Set to 0 explicitly, matching ContentBean's initial commentType.
     */
    public int commentType=0;
    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
}
