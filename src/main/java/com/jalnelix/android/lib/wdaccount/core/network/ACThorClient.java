/*
 * Turns an ACAbsRequest into a thor gateway call. newBuilder reads the request class's Module
 * annotation and its parameters. execute runs the call asynchronously with callbacks on the UI
 * thread, resolving a success into the response class before notifying the handler. executeSync
 * returns the raw result or throws. Both paths convert a ThorException into an ACException that
 * keeps code, message, description and data.
 */
package com.jalnelix.android.lib.wdaccount.core.network;

import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACAbsRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;

/**
 * Sends account requests through the gateway (thor): the request's Module gives scope, API name
 * and version, enabled asks for the login state. A success's result JSON goes to the response
 * class's postResolve, then to the handler.
 */
public enum ACThorClient {
    INSTANCE;

    /**
     * With no handler, a success is only resolved and a failure is only logged.
     */
    public void execute(ACAbsRequest request) {
        execute(request, null);
    }

    public void execute(final ACAbsRequest request, final RiskControlHandler handler) {
        newBuilder(request).setCallbackOnUI(true).executeAsync(new ThorCallback<String>(String.class) {
            @Override
            public void onSuccess(ThorStatus thorStatus, String result) {
                // Resolve runs before the handler. A resolve failure is only logged, so the
                // handler still receives the result.
                resolve(request, result);
                if (handler != null) {
                    handler.onRiskRedirect(result);
                }
            }

            @Override
            public void onFailure(ThorException te) {
                ACException e = toACException(te);
                if (handler != null) {
                    handler.handleRiskError(e);
                } else {
                    ACUtil.getLogger().warn("account request failed: " + e.getCode() + " " + e.getMessage());
                }
            }
        });
    }

    /**
     * Runs the request on this thread and returns its result JSON, unresolved.
     */
    public String executeSync(ACAbsRequest request) throws ACException {
        try {
            return newBuilder(request).<String>execute().getResult();
        } catch (ThorException te) {
            throw toACException(te);
        }
    }

    private ThorBuilder newBuilder(ACAbsRequest request) {
        // Every request class needs Module; without it getAnnotation returns null and the module
        // calls below throw NullPointerException.
        Module module = request.getClass().getAnnotation(Module.class);
        return ThorBuilder.newThorBuilder()
                .setScope(module.group())
                .setName(module.name())
                .setVersion(module.version())
                .setAuth(module.enabled())
                .setType(String.class)
                .setRequest(request.getParam());
    }

    private void resolve(ACAbsRequest request, String result) {
        try {
            // newInstance needs a public no-argument constructor on the response class; any
            // exception here is caught and logged.
            request.getResponse().newInstance().postResolve(result);
        } catch (Exception e) {
            ACUtil.getLogger().error("resolve " + request.getClass().getSimpleName() + " failed", e);
        }
    }

    private ACException toACException(ThorException te) {
        ACException e = new ACException(te.getCode(), te.getMessage(), te.getDescription());
        // Data carries status details such as a slide captcha session, which a handler can read
        // through getData.
        e.setData(te.getData());
        return e;
    }
}
