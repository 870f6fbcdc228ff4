/*
 * Wraps one SendContentMsg with a Types string and a tempid.
 */
package socket.com.vzan.socket.bean;

import java.io.Serializable;

public class SendMessageEntity implements Serializable{

    public String Types;
    /**
     * Starts at -999 rather than 0 and has no accessor, so it can only be changed through the
     * field.
     */
    public int todoType=-999;
    public SendContentMsg Msg;
    public String tempid;

    public SendContentMsg getMsg() {
        return Msg;
    }

    public void setMsg(SendContentMsg msg) {
        Msg = msg;
    }

    public String getTypes() {
        return Types;
    }

    public void setTypes(String types) {
        Types = types;
    }

    public String getTempid() {
        return tempid;
    }

    public void setTempid(String tempid) {
        this.tempid = tempid;
    }


}
