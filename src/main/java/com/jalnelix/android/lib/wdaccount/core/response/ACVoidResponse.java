/*
 * Reply type for calls whose reply has no data to keep.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

public class ACVoidResponse extends ACAbsResponse {
    @Override
    public void postResolve(String json) {
        //do nothing
    }
}
