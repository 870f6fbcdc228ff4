/*
 * Sends API calls through ThorManager and relays the outcome to a Callback. createRequest returns
 * null, and createBatchRequest sends a POST through executeRequest and also returns null, so
 * results reach callers only through the callback. executeRequest takes the response type from the
 * callback's class and fills a ThorBuilder from the RequestInfo. It then calls onStart and hands
 * the builder to executeAPIAsync with an adapter around the callback.
 */
package com.peltevan.direct.library.net.impl

import com.peltevan.direct.library.network.MTHttpMethod as HttpMethod
import com.peltevan.direct.library.net.NetCallbacks.Callback
import com.peltevan.direct.library.net.Request
import com.peltevan.direct.library.net.RequestFactory
import com.peltevan.direct.library.net.RequestInfo
import com.peltevan.direct.library.net.TypeResolver
import com.jalnelix.android.lib.protocol.thor.ThorBuilder
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import java.lang.reflect.Type

class ThorNetworkClient : RequestFactory {


    override fun <T> createRequest(requestInfo: RequestInfo, commonCallback: Callback<T>, async: Boolean): Request? {
        return null
    }

    override fun <T> createBatchRequest(requestInfo: RequestInfo, commonCallback: Callback<T>, async: Boolean): Request? {
        executeRequest(HttpMethod.POST, requestInfo, commonCallback, async)
        return null
    }

    fun <T> executeRequest(httpMethod: HttpMethod, requestInfo: RequestInfo, commonCallback: Callback<T>, async: Boolean): Request? {
        // The response type is read from the first type argument of Callback on the callback's
        // runtime class. The callback therefore has to be a class that fixes T concretely for this
        // to resolve.
        val type: Type? = TypeResolver.resolveTypeArgument(commonCallback.javaClass, Callback::class.java, 0)
        val thorBuilder = ThorBuilder.newThorBuilder()
                .setScope(requestInfo.scope)
                .setName(requestInfo.name)
                .setVersion(requestInfo.version)
                .setHeaders(requestInfo.header)
                .setRequest(requestInfo.params)
                .setAuth(requestInfo.isEncrypt)
                .setType(type)
                .setEncrypt(requestInfo.isCallbackOnUI)
                .setCallbackOnUI(async)
        // Adds each extra path parameter one entry at a time; a null map adds none.
        requestInfo.extraPathParams?.forEach { thorBuilder.addPathParam(it.key, it.value) }
        // onStart fires before the call is handed to ThorManager.
        commonCallback.onStart()
        // The adapter is the only link back to commonCallback, since this method always returns
        // null.
        ThorManager.getInstance().executeAPIAsync(thorBuilder, CallbackAdapter(commonCallback))
        return null
    }


    /**
     * Bridges ThorCallback events onto a Callback.
     */
    class CallbackAdapter<T>(private val callback: Callback<T>)  : ThorCallback<Any>(){

        /**
         * Because of type erasure the cast to T is unchecked, so a result of the wrong type fails
         * where the caller uses it, not here.
         */
        override fun onSuccess(status: ThorStatus, result: Any?) {
            callback.onSuccess(result as T)
        }

        /**
         * Wraps the exception so callers read its code and description through VersionInfo.
         */
        override fun onFailure(e: ThorException) {
            callback.onError(ThorFailure(e))
        }

        /**
         * Finish events are not forwarded, so the Callback gets no finish notice from this
         * adapter.
         */
        override fun onFinished() {
        }

    }






}
