/*
 * Holds a Types string, a Msg string and the onlineCount, viewCount and UV counts, and is
 * Serializable through Entity. Its Msg is a String, not a ContentBean as in MessageBean, so the
 * two cannot be read through one type.
 */
package socket.com.vzan.socket.bean;

public class WelcomeEntity extends Entity {


    public String Msg;

    public String Types;

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getUV() {
        return UV;
    }

    public void setUV(int UV) {
        this.UV = UV;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }



    public String getTypes() {
        return Types;
    }

    public void setTypes(String types) {
        Types = types;
    }

    public int onlineCount;

    public int viewCount;
    public int UV;
}
