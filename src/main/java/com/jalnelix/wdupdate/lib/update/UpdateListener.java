/*
 * Callback interface that receives the result code of an update check together with its
 * UpdateResponse.
 */
package com.jalnelix.wdupdate.lib.update;

public interface UpdateListener {
    void onResult(int resultCode, UpdateResponse response);
}
