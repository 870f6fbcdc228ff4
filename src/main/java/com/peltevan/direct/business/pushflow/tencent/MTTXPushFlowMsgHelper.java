/*
 * Empty class with no fields or methods.
 */
package com.peltevan.direct.business.pushflow.tencent;

public class MTTXPushFlowMsgHelper {
}
