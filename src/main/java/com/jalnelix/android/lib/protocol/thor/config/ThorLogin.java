/*
 * Source-retained int constants for the login type: options numbered one to three, and DELAY as
 * -1, outside that range.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ThorLogin {
	/** 北京机房 */
	public static final int BEIJING = 1;
	/** 杭州机房 */
	public static final int HANGZHOU = 2;
	/** 统一(Universal) */
	public static final int UNIVERSAL = 3;
	public static final int DELAY = -1;
}
