/*
 * Source-retained int constants for the deployment environments DAILY, PRE and ONLINE, numbered
 * one to three.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ThorEnvironment {
	public static final int DAILY = 1;
	public static final int PRE = 2;
	public static final int ONLINE = 3;
}
