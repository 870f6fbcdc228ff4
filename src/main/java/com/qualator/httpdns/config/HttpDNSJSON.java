/*
 * Source-retained int codes naming a JSON library choice: FastJson 1, Gson 2, Jackson 3.
 */
package com.qualator.httpdns.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HttpDNSJSON {
    /**
     * FastJson
     */
    int FASTJSON = 1;
    /**
     * Gson
     */
    int GSON = 2;
    /**
     * Jackson
     */
    int JACKSON = 3;
}
