/*
 * Describes one user as nested in ContentBean and MessageBean, holding nickname, role fields,
 * headimgurl and several id fields. All fields are public, and each accessor reads or writes its
 * field directly with no defaults or null handling.
 */
package socket.com.vzan.socket.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable{
	/**
	 * Spelled nickname here but nickName in ContentBean, so code copying between the two must map
	 * the names by hand.
	 */
	public String nickname;
	public int RoleId;
    public String RoleName;
    public String headimgurl;
    /**
     * An int here and in ContentBean, but a long in SendContentMsg.
     */
    public int zbId;
    public int userId;
    public int LuckDraw;
    public int TopicId;
    public int RelayTopicId;
    /**
     * A String here, while ContentBean.state is an int.
     */
    public String State;
    public String tpaddtime;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public int getRoleId() {
        return RoleId;
    }

    public void setRoleId(int roleId) {
        RoleId = roleId;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public int getZbId() {
        return zbId;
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
    
    public int getLuckDraw() {
        return LuckDraw;
    }

    public void setLuckDraw(int luckDraw) {
        this.LuckDraw = luckDraw;
    }

    public int getTopicId() {
        return TopicId;
    }

    public void setTopicId(int topicId) {
        TopicId = topicId;
    }
    
    public int getRelayTopicId() {
        return RelayTopicId;
    }

    public void setRelayTopicId(int relayTopicId) {
        RelayTopicId = relayTopicId;
    }
    
    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }
    
    public String getTpaddtime() {
        return tpaddtime;
    }

    public void setTpaddtime(String tpaddtime) {
        this.tpaddtime = tpaddtime;
    }
}
