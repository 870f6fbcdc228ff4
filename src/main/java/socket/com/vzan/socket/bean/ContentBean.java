/*
 * Holds one content message: its ids, user fields, text, timing values and flags, plus a nested
 * UserInfoBean and an untyped Msg payload. Every field is public, and each accessor reads or
 * writes its field directly, except getIds, which swaps null for an empty string. MessageBean
 * holds two of these, one in Msg and one in ReplyMsg. The class is Serializable with no declared
 * serialVersionUID, so Java computes the stream identity from the class shape; adding, removing or
 * retyping a field stops earlier serialized copies from being read back.
 */
package socket.com.vzan.socket.bean;

import java.io.Serializable;

public class ContentBean implements Serializable{
	
	public int Id;
	public int RelayTopicId;
    public int showType;
    
    /**
     * Set to 0 explicitly, which is also Java's default for an int field, so a bean with no setter
     * call reports commentType 0.
     */
    public int commentType=0;
    public int  Praise;
    public int msgtype;
    /**
     * zbId, userId and TopicId are ints here, but SendContentMsg declares zbId and TopicId as long
     * and userId as a String, so copying into it widens the ids and needs a String conversion for
     * userId.
     */
    public int zbId;
    public int userId;
    public String nickName;
    public String addtime;
    public String content;
    public int TopicId;
    public int tuserId;
    public String ParentId;
    public String tnickName;
    public int  Duration;
    public String tpaddtime;
    /**
     * A boolean here, while the outgoing SendContentMsg stores OnWall as an int, so copying the
     * flag between the two classes needs an explicit conversion.
     */
    public boolean OnWall;
    public UserInfoBean UserInfo;

    /**
     * Typed as Object, so it accepts any payload and readers must cast it; Java serialization of
     * this bean throws NotSerializableException at run time if the assigned object is not
     * Serializable.
     */
    public Object Msg;

    public boolean synch;//是否已同步
    public String Ids;


    /**
     * Returns an empty string in place of null, so callers can use the result without a null
     * check; for example, a fresh bean yields "". Reading the public Ids field directly still
     * gives null.
     */
    public String getIds() {

        return Ids==null?"":Ids;
    }

    public void setIds(String ids) {
        Ids = ids;
    }

    public String getMsgInfo() {
        return MsgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        MsgInfo = msgInfo;
    }

    public String MsgInfo;


    public boolean isSynch() {
        return synch;
    }

    public void setSynch(boolean synch) {
        this.synch = synch;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * An int here, while UserInfoBean keeps its State as a String, so the two values cannot be
     * assigned to each other without conversion.
     */
    public int state;





    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public Object getMsg() {
        return Msg;
    }

    public void setMsg(Object msg) {
        Msg = msg;
    }

    public int getRelayTopicId() {
        return RelayTopicId;
    }

    public void setRelayTopicId(int relayTopicId) {
        RelayTopicId = relayTopicId;
    }

    public UserInfoBean getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        UserInfo = userInfo;
    }


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
    public int getPraise() {
        return Praise;
    }

    public void setPraise(int praise) {
        Praise = praise;
    }

    
    
    
    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public void setZbId(int zbId) {
        this.zbId = zbId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
    
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    
    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    
    public int getTopicId() {
        return TopicId;
    }

    public void setTopicId(int topicId) {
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


    public void setOnWall(boolean onWall) {
        OnWall = onWall;
    }

    public boolean isOnWall() {
        return OnWall;
    }

    public int getZbId() {
        return zbId;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    
    public String getTpaddtime() {
        return tpaddtime;
    }

    public void setTpaddtime(String tpaddtime) {
        this.tpaddtime = tpaddtime;
    }
}
