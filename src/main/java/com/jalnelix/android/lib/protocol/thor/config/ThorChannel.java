/*
 * Source-retained int constants choosing the protocol channel, 1 or 2, plus DELAY as -1.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * thor通道
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ThorChannel {
	/** 1.0通道 */
	public static final int V1 = 1;
	/** 2.0通道 */
	public static final int V2 = 2;
	public static final int DELAY = -1;
}
