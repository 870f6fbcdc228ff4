/*
 * Declares a single getter that returns a proxy description as a string.
 */
package com.jalnelix.android.lib.protocol.thor;

interface ThorProxyProvider {

	String getProxy();

}
