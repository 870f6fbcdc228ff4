/*
 * Turns both ThorCallback and ResponseCallback outcomes into one diagnostics result. Each of the
 * four final outcome methods appends its outcome to the attached ThorDiagnosticsEventListener,
 * then passes the listener's log to onDiagnostics. ThorDiagnostics sets the listener before the
 * request starts; without one, the outcome methods do nothing and onDiagnostics is not called.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.callback.ResponseCallback;

import java.util.List;

public abstract class ThorDiagnosticsCallback extends ThorCallback implements ResponseCallback {

    /**
     * Null until setThorDiagnosticsEventListener is called.
     */
    ThorDiagnosticsEventListener thorDiagnosticsEventListener;

    ThorDiagnosticsEventListener getThorDiagnosticsEventListener() {
        return thorDiagnosticsEventListener;
    }

    void setThorDiagnosticsEventListener(ThorDiagnosticsEventListener thorDiagnosticsEventListener) {
        this.thorDiagnosticsEventListener = thorDiagnosticsEventListener;
    }

    @Override
    public final void onSuccess(ThorStatus status, Object result) {
        if (thorDiagnosticsEventListener != null) {
            try {
                // ThorCallback delivers status and result separately, so they are packed into a
                // ThorResult for the listener's log line.
                ThorResult<Object> thorResult = new ThorResult<>();
                thorResult.setStatus(status);
                thorResult.setResult(result);
                thorDiagnosticsEventListener.callThorSuccess(thorResult);
            } finally {
                onDiagnostics(thorDiagnosticsEventListener.getDiagnosticsListResult());
            }
        }
    }

    @Override
    public final void onFailure(ThorException thorException) {
        if (thorDiagnosticsEventListener != null) {
            try {
                thorDiagnosticsEventListener.callThorFailure(thorException);
            } finally {
                onDiagnostics(thorDiagnosticsEventListener.getDiagnosticsListResult());
            }
        }
    }

    @Override
    public final void onSuccess(Response response) {
        if (thorDiagnosticsEventListener != null) {
            try {
                thorDiagnosticsEventListener.callSuccess(response);
            } finally {
                onDiagnostics(thorDiagnosticsEventListener.getDiagnosticsListResult());
            }
        }
    }

    @Override
    public final void onFail(Throwable error) {
        if (thorDiagnosticsEventListener != null) {
            try {
                thorDiagnosticsEventListener.callFailure(error);
            } finally {
                onDiagnostics(thorDiagnosticsEventListener.getDiagnosticsListResult());
            }
        }
    }

    public abstract void onDiagnostics(List<String> logList);
}
