/*
 * Declares one authenticated remote call that sends an UpdateRequest and delivers the server's
 * UpdateResponse to a callback.
 */
package com.jalnelix.wdupdate.lib.api;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.wdupdate.lib.update.UpdateRequest;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

public interface UpdateApi {

    @ThorApi(name = "grey.getUpdateInfo", version = "1.0", scope = "houtu",auth = true, type = UpdateResponse.class)
    void fetchUpdateInfo(UpdateRequest request, ThorCallback<UpdateResponse> callback);
}
