/*
 * Holds a room entry event: text, user id, head image, nickname and status, all public strings.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTEnterRoom implements Serializable {

    public String text;

    public String userId;

    public String headImg;

    public String nickName;

    public String status;
}
