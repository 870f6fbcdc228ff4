/*
 * Contract with one cleanup() method for objects that can be cleaned up.
 */
package com.jalnelix.android.lib.client.core;

public interface Cleanable {
    void cleanup();
}
