/*
 * Serializable value object for one red packet; every field, including the times, type and num, is
 * a raw string with no parsing.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTRedPacket implements Serializable {
	public String hongbaoId;
	public String createTime;
	public String startTime;
	public String endTime;
	public String type;
	public String num;
	public String status;

}
