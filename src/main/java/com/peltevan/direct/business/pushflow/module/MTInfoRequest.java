package com.peltevan.direct.business.pushflow.module;

import com.peltevan.direct.business.lv.bean.LiveInfoRequest;

/**
 * The live info request (id, liveId) under the name the push flow screens use.
 */
public class MTInfoRequest extends LiveInfoRequest {
}
