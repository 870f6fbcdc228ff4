/*
 * Reuses DefaultRequestBodyFactory's behaviour unchanged for this client's request bodies.
 */
package com.jalnelix.android.lib.client.httpurlconnection;

import com.jalnelix.android.lib.client.core.DefaultRequestBodyFactory;

final class HttpUrlRequestBodyProvider extends DefaultRequestBodyFactory {
}
