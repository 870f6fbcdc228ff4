/*
 * Source-retained int constants naming the JSON libraries Fastjson, Gson and Jackson, numbered one
 * to three.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ThorJSON {
	public static final int FASTJSON = 1;
	public static final int GSON = 2;
	public static final int JACKSON = 3;
}
