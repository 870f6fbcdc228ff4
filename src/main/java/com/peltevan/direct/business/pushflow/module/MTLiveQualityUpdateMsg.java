/*
 * Message announcing a new quality level and its config for a given live ID.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;

/**
 * <pre>
 * Live quality level update
 * </pre>
 */
public class MTLiveQualityUpdateMsg implements Serializable {
    public long liveId;
    public int liveQualityLevel;
    public MTLiveConfigBean config;
}
