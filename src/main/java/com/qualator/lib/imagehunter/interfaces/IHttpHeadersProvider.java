/*
 * Supplies a map of HTTP header names to their values.
 */
package com.qualator.lib.imagehunter.interfaces;

import java.util.Map;

public interface IHttpHeadersProvider {

    Map<String, String> getHeaders();

}
