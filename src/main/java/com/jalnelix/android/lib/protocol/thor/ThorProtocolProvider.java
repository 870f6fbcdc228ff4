package com.jalnelix.android.lib.protocol.thor;

/**
 * An interface for classes that provide the contract for a protocol request methods.
 */
interface ThorProtocolProvider {

    /**
     * Returns the protocol for this object.
     *
     * @return a string representing the protocol.
     */
    String getProtocol();

}
