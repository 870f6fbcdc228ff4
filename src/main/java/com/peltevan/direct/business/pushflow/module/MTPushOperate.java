/*
 * Serializable holder for a single liveOperate string.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

public class MTPushOperate implements Serializable {
	public String liveOperate;
}
