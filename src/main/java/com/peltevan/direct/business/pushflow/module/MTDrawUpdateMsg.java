/*
 * Holds a draw update as five public strings: type, id, status, latest award time and live id.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTDrawUpdateMsg implements Serializable {
    public String type;
    public String id;
    public String status;
    public String latestAwardTime;
    public String liveId;
}
