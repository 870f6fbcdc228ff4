/*
 * Source-retained gateway host names for the online, pre and daily environments, selected by
 * ThorEnvironmentCompat.getThorHost.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ThorHost {
	public static final String ONLINE = "thor.gateway.example";
	public static final String PRE = "thor.pre.gateway.example";
	public static final String DAILY = "thor.daily.gateway.example";
}
