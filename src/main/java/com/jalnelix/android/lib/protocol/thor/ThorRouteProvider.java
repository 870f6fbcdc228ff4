/*
 * Declares a single getter that returns a route description as a string.
 */
package com.jalnelix.android.lib.protocol.thor;

interface ThorRouteProvider {

    String getRoute();

}
