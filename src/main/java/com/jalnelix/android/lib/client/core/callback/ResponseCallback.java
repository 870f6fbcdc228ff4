/*
 * Callback that receives either the response or the failure of a request.
 */
package com.jalnelix.android.lib.client.core.callback;

import com.jalnelix.android.lib.client.core.Response;

public interface ResponseCallback{

    void onSuccess(Response response);

    void onFail(Throwable e);

}
