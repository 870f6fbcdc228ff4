/*
 * Source-retained int constants for the location provider type: one option valued 1, and DELAY as
 * -1.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定位类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ThorLocate {
	/** 腾讯位置 */
	public static final int TENCENT = 1;
	public static final int DELAY = -1;
}
