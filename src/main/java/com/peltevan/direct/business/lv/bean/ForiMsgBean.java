/*
 * Holds a forbidMsg text and a type, both plain strings with getters and setters and no checks.
 */
package com.peltevan.direct.business.lv.bean;

import java.io.Serializable;

public class ForiMsgBean implements Serializable {
    public String forbidMsg;
    public String type;

    public String getForbidMsg() {
        return forbidMsg;
    }

    public String getType() {
        return type;
    }

    public void setForbidMsg(String forbidMsg) {
        this.forbidMsg = forbidMsg;
    }

    public void setType(String type) {
        this.type = type;
    }
}
