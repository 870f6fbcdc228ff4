/*
 * Gives callers one place to send POST requests and start file uploads. post reads the
 * callbackOnUI flag from the RequestParams, turns the params into a RequestInfo, and hands it to
 * NetClient: enqueue when the flag is set, execute when it is not. upload passes its arguments
 * straight to NetClient.
 */
package com.peltevan.direct.library.net

import android.content.Context
import com.peltevan.direct.library.network.MTHttpMethod as HttpMethod
import com.peltevan.direct.library.net.NetCallbacks.Callback
import com.peltevan.direct.library.net.impl.UploadedFileInfo
import java.io.File

object NetRequester {

    fun <T> post(thorParams: RequestParams, callback: Callback<T>) {
        send(HttpMethod.POST, thorParams, callback)
    }

    /**
     * The params' callbackOnUI flag becomes the async argument of dispatch, which is what chooses
     * between NetClient.enqueue and NetClient.execute.
     */
    private fun <T> send(method: HttpMethod, thorParams: RequestParams, callback: Callback<T>) {
        val callOnUIThread = thorParams.callbackOnUI
        dispatch(method, thorParams, callback, callOnUIThread)
    }

    private fun <T> dispatch(method: HttpMethod, thorParams: RequestParams, callback: Callback<T>, async: Boolean) {
        val thorRequest = toRequestInfo(method, thorParams)
        if (async) {
            NetClient.enqueue(method, thorRequest, callback)
        } else {
            NetClient.execute(method, thorRequest, callback)
        }
    }

    /**
     * Builds a new RequestInfo on each call, tagged with the given HTTP method; header, params and
     * extra path params are passed through unchanged.
     */
    private fun toRequestInfo(method: HttpMethod, thorParams: RequestParams): RequestInfo {
        return RequestInfo.Builder()
                .scope(thorParams.scope)
                .name(thorParams.name)
                .version(thorParams.version)
                .setCallbackOnUI(thorParams.encrypt)
                .setEncrypt(thorParams.auth)
                .setAuth(thorParams.callbackOnUI)
                .setType(method)
                .setHeader(thorParams.header)
                .setParams(thorParams.params)
                .setExtraPathParams(thorParams.extraPathParams)
                .build()
    }


    /**
     * The Task returned by NetClient is given back as it is, so the result may be null.
     */
    fun upload(context: Context, file: File, fileStore: FileStore?, callback: ResultCallback<UploadedFileInfo>?, progressListener: ProgressListener?): Task?{
        return NetClient.upload(context, file, fileStore, callback, progressListener)
    }

}
