/*
 * Names the HTTP method strings a Request can carry; with SOURCE retention the annotation itself
 * is dropped at compile time, and only the constants remain for use.
 */
package com.jalnelix.android.lib.client.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Method {
    String GET = "GET";
    String HEAD = "HEAD";
    String POST = "POST";
    String PUT = "PUT";
    String DELETE = "DELETE";
    String PATCH = "PATCH";
}
