/*
 * Contract for a POST returning the response body paired with a header map.
 */
package com.qualator.httpdns.http;

import com.qualator.httpdns.model.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public interface HttpClient {
    Pair<String, HashMap<String, String>> post(String url, Map<String, String> headers, byte[] body) throws IOException;
}
